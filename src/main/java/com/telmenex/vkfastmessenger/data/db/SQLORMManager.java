/*
 * Keeps users, dialogs, messages and attachments in a local SQLite file through ORMLite, acting as
 * both the writer and the reader declared by the two interfaces. The constructor opens the
 * database, which runs onCreate or onUpgrade, then builds one DAO per table. Methods ending in
 * ASync queue their work on one background thread, so those writes run one at a time in call
 * order; the other writes and all reads run on the caller's thread. The load methods send onNext
 * per row, then onCompleted, or onError when a query throws SQLException. The myProfile field, set
 * by the profile writes, steers how dialog and message writes save users.
 */
package com.telmenex.vkfastmessenger.data.db;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.telmenex.vkfastmessenger.MApplication;
import com.telmenex.vkfastmessenger.data.IDataProviderPresentable;
import com.telmenex.vkfastmessenger.data.db.dao.AttachedAttachmentDAO;
import com.telmenex.vkfastmessenger.data.db.dao.AttachmentDAO;
import com.telmenex.vkfastmessenger.data.db.dao.DialogDAO;
import com.telmenex.vkfastmessenger.data.db.dao.ForwardedMessageDAO;
import com.telmenex.vkfastmessenger.data.db.dao.MessageDAO;
import com.telmenex.vkfastmessenger.data.db.dao.UserDAO;
import com.telmenex.vkfastmessenger.dto.AttachedAttachmentDTO;
import com.telmenex.vkfastmessenger.dto.AttachmentDTO;
import com.telmenex.vkfastmessenger.dto.DialogDTO;
import com.telmenex.vkfastmessenger.dto.ForwardedMessageDTO;
import com.telmenex.vkfastmessenger.dto.MessageDTO;
import com.telmenex.vkfastmessenger.dto.UserDTO;
import com.telmenex.vkfastmessenger.utils.StringUtils;
import com.telmenex.vkfastmessenger.utils.ThrowableManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.Subscriber;

public class SQLORMManager extends OrmLiteSqliteOpenHelper implements IDBSyncWriter, IDBDataProviderAccess {
    private static final String DATABASE_NAME = "data.db";
    /**
     * Raising this number makes the helper call onUpgrade on devices that hold an older file;
     * onUpgrade acts only on the step from 1 to 2.
     */
    private static final int DATABASE_VERSION = 2;
    private UserDAO userDAO;
    private DialogDAO dialogDAO;
    private MessageDAO messageDAO;
    private AttachmentDAO attachmentDAO;
    private ForwardedMessageDAO forwardedMessageDAO;
    private AttachedAttachmentDAO attachedAttachmentDAO;
    /**
     * Last profile passed to a profile write. Dialog and message writes compare users against it,
     * while getMyProfile reads the table instead. While it is null, dialog writes do not save
     * their user and message writes save nothing.
     */
    private UserDTO myProfile;
    /**
     * One worker thread, so queued writes never overlap each other and run in submission order;
     * they can still run alongside the synchronous methods.
     */
    private ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

    public SQLORMManager() {
        super(MApplication.getInstance().getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
        // Opening here runs onCreate or onUpgrade before any DAO is built, so the DAOs work
        // against the current schema.
        getWritableDatabase();
        try {
            userDAO = new UserDAO(connectionSource, UserDTO.class);
            dialogDAO = new DialogDAO(connectionSource, DialogDTO.class);
            messageDAO = new MessageDAO(connectionSource, MessageDTO.class);
            attachmentDAO = new AttachmentDAO(connectionSource, AttachmentDTO.class);
            forwardedMessageDAO = new ForwardedMessageDAO(connectionSource, ForwardedMessageDTO.class);
            attachedAttachmentDAO = new AttachedAttachmentDAO(connectionSource, AttachedAttachmentDTO.class);
        } catch (SQLException e) {
            // Only logged: the DAO that failed and every one after it in this block stay null.
            ThrowableManager.process(e);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, UserDTO.class);
            TableUtils.createTable(connectionSource, DialogDTO.class);
            TableUtils.createTable(connectionSource, AttachmentDTO.class);
            TableUtils.createTable(connectionSource, MessageDTO.class);
            TableUtils.createTable(connectionSource, ForwardedMessageDTO.class);
            TableUtils.createTable(connectionSource, AttachedAttachmentDTO.class);
        } catch (SQLException e) {
            ThrowableManager.process(e);
            // Rethrown unchecked so opening the database fails rather than carrying on with
            // missing tables.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Only the step from version 1 to 2 is handled. The dialog table is dropped (ignoring
        // errors) and rebuilt empty, losing cached dialogs, while the other tables keep their
        // rows. Any other version pair changes nothing.
        if (oldVersion == 1 && newVersion == 2) {
            try {
                TableUtils.dropTable(connectionSource, DialogDTO.class, true);
                TableUtils.createTable(connectionSource, DialogDTO.class);
            } catch (SQLException e) {
                // Unlike onCreate, a failure here is logged and not rethrown.
                ThrowableManager.process(e);
            }
        }
    }

    @Deprecated
    private void recreateDatabase(SQLiteDatabase database, ConnectionSource connectionSource) {
        // Drops all six tables, with the true flag ignoring errors such as a missing table, then
        // rebuilds them through onCreate. A failure inside onCreate arrives as a RuntimeException
        // and is not caught here.
        try {
            TableUtils.dropTable(connectionSource, UserDTO.class, true);
            TableUtils.dropTable(connectionSource, DialogDTO.class, true);
            TableUtils.dropTable(connectionSource, AttachmentDTO.class, true);
            TableUtils.dropTable(connectionSource, MessageDTO.class, true);
            TableUtils.dropTable(connectionSource, ForwardedMessageDTO.class, true);
            TableUtils.dropTable(connectionSource, AttachedAttachmentDTO.class, true);
            onCreate(database, connectionSource);
        } catch (SQLException e) {
            ThrowableManager.process(e);
        }
    }

    /**
     * Runs any raw SQL and returns a two-element list. Index 0 holds the result cursor or null;
     * index 1 holds a one-row status cursor whose single column carries "Success" or the exception
     * message.
     */
    public ArrayList<Cursor> getData(String Query) {
        SQLiteDatabase sqlDB = this.getWritableDatabase();
        String[] columns = new String[]{"mesage"};

        ArrayList<Cursor> alc = new ArrayList<Cursor>(2);
        MatrixCursor statusCursor = new MatrixCursor(columns);
        alc.add(null);
        alc.add(null);


        try {
            Cursor c = sqlDB.rawQuery(Query, null);

            statusCursor.addRow(new Object[]{"Success"});

            alc.set(1, statusCursor);
            // A non-empty cursor is left open at its first row, and the caller must close it. An
            // empty one is closed here, and index 0 stays null.
            if (null != c && c.getCount() > 0) {


                alc.set(0, c);
                c.moveToFirst();

                return alc;
            }
            if (null != c) {
                c.close();
            }
            return alc;
        } catch (Exception ex) {
            Log.d("printing exception", ex.getMessage());

            // On failure index 0 stays null, and only the status row carries the message.
            statusCursor.addRow(new Object[]{"" + ex.getMessage()});
            alc.set(1, statusCursor);
            return alc;
        }
    }

    @Override
    public void writeMyProfileASync(final UserDTO userDTO) {
        // When the executor has been shut down, the write is dropped without any error, as in
        // every ASync method below.
        if (!singleThreadExecutor.isShutdown()){
            singleThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The cache is set before the write, so it changes even if createOrUpdate
                        // then fails.
                        myProfile = userDTO;
                        userDAO.createOrUpdate(userDTO);
                    } catch (SQLException e) {
                        ThrowableManager.process(e);
                    }
                }
            });
        }
    }

    @Override
    public void writeMyProfileSync(final UserDTO userDTO) {
            // Runs on the caller's thread, so both the cache and the row are updated before this
            // returns, unlike the queued variant.
            try {
                myProfile = userDTO;
                userDAO.createOrUpdate(userDTO);
            } catch (SQLException e) {
                ThrowableManager.process(e);
            }
    }

    @Override
    public void writeDialogDTOFromVKASync(final DialogDTO dialogDTO) {
        if (!singleThreadExecutor.isShutdown()){
            singleThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Without a cached profile the dialog's user is not saved at all. With
                        // one, the user is saved unless it equals the own profile.
                        if (myProfile != null) {
                            if (!myProfile.equals(dialogDTO.getUser())) {
                                userDAO.createOrUpdate(dialogDTO.getUser());
                            }
                        }
                        // Muted and black are kept locally. Copying them from the stored row stops
                        // createOrUpdate from replacing them with the incoming object's values.
                        DialogDTO old = dialogDAO.queryForId(dialogDTO.getHistoryId());
                        if (old != null) {
                            dialogDTO.setMuted(old.isMuted());
                            dialogDTO.setBlack(old.isBlack());
                        }
                        dialogDAO.createOrUpdate(dialogDTO);
                    } catch (SQLException e) {
                        ThrowableManager.process(e);
                    }
                }
            });
        }
    }

    @Override
    public void writeMessageDTOFromVKASync(final MessageDTO messageDTO) {
        if (!singleThreadExecutor.isShutdown()){
            singleThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Nothing is stored unless the message, its user and the cached profile
                        // are all present.
                        if (messageDTO != null && messageDTO.getUser() != null && myProfile != null){
                            if (!myProfile.equals(messageDTO.getUser())) {
                                userDAO.createOrUpdate(messageDTO.getUser());
                            }
                            // Each attachment gets its message link before the contains check and
                            // create, so the stored row points at this message.
                            for (AttachmentDTO item: messageDTO.getAttachments()) {
                                item.setMessageDTO(messageDTO);
                                // An attachment the DAO already holds is skipped together with its
                                // nested attachments, so their links are made only when the parent
                                // is first created.
                                if (!attachmentDAO.contains(item)){
                                    attachmentDAO.create(item);
                                    for (AttachmentDTO attachmentDTO: item.getAttachments()) {
                                        // A nested attachment with id 0 is first matched against
                                        // stored rows by findIdForObject. If that still gives 0,
                                        // it is created. Only one whose id is non-zero after these
                                        // steps gets a link row.
                                        if (attachmentDTO.getId() == 0){
                                            attachmentDTO.setId(attachmentDAO.findIdForObject(attachmentDTO));
                                        }
                                        if (attachmentDTO.getId() == 0){
                                            attachmentDAO.create(attachmentDTO);
                                        }
                                        if (attachmentDTO.getId() != 0){
                                            AttachedAttachmentDTO attachedAttachmentDTO = new AttachedAttachmentDTO();
                                            attachedAttachmentDTO.setAttachment(attachmentDTO);
                                            attachedAttachmentDTO.setParentAttachment(item);
                                            // A link row is created only when the DAO reports none
                                            // like it, so saving the same parent again adds no
                                            // duplicate.
                                            if (!attachedAttachmentDAO.contains(attachedAttachmentDTO)){
                                                attachedAttachmentDAO.create(attachedAttachmentDTO);
                                            }
                                        }
                                    }
                                }
                            }
                            // The message row is written after its attachments and before the
                            // forward links, which point at it as their parent.
                            messageDAO.createOrUpdate(messageDTO);
                            // A forwarded message is linked, once, only if a matching row is
                            // found; that row stays as it is in its own dialog. One still at id 0
                            // after the lookup is not saved.
                            for (MessageDTO forwarded: messageDTO.getForwards()) {
                                if (forwarded.getId() == 0){
                                    forwarded.setId(messageDAO.findIdForObject(forwarded));
                                }
                                if (forwarded.getId() != 0 && !forwardedMessageDAO.queryMessagesForParent(messageDTO).contains(forwarded)){
                                    ForwardedMessageDTO forwardedMessageDTO = new ForwardedMessageDTO();
                                    forwardedMessageDTO.setMessage(forwarded);
                                    forwardedMessageDTO.setParentMessage(messageDTO);
                                    forwardedMessageDAO.createOrUpdate(forwardedMessageDTO);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Catching Exception, not just SQLException, keeps a runtime error from
                        // escaping the task; it is logged instead.
                        ThrowableManager.process(e);
                    }
                }
            });
        }
    }

    @Override
    public void writeUserDTOASync(final UserDTO userDTO) {
        if (!singleThreadExecutor.isShutdown()){
            singleThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Saves the user whether or not it matches the own profile.
                        userDAO.createOrUpdate(userDTO);
                    } catch (SQLException e) {
                        ThrowableManager.process(e);
                    }
                }
            });
        }
    }

    @Override
    public void updateMessageDTOHeaderASync(final MessageDTO messageDTO) {
        if (!singleThreadExecutor.isShutdown()){
            singleThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // update only changes an existing row found by id; it does not insert a
                        // missing one. updateDialogDTOASync below works the same way.
                        messageDAO.update(messageDTO);
                    } catch (SQLException e) {
                        ThrowableManager.process(e);
                    }
                }
            });
        }
    }

    @Override
    public void updateDialogDTOASync(final DialogDTO dialogDTO) {
        if (!singleThreadExecutor.isShutdown()){
            singleThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        dialogDAO.update(dialogDTO);
                    } catch (SQLException e) {
                        ThrowableManager.process(e);
                    }
                }
            });
        }
    }

    @Override
    public void updateDialogDTO(DialogDTO dialogDTO) throws SQLException {
        // Unlike updateDialogDTOASync, this runs on the caller's thread and passes SQLException to
        // the caller.
        dialogDAO.update(dialogDTO);
    }



    @Override
    public void loadUsers(String userIDs, Subscriber<UserDTO> subscriber) {
        // Only the empty-string case is answered, with the stored own profile as the single item.
        if (userIDs.isEmpty()) {
            try {
                UserDTO myProfile = userDAO.getMyProfile();
                subscriber.onNext(myProfile);
                subscriber.onCompleted();
            } catch (SQLException e) {
                ThrowableManager.process(e);
                subscriber.onError(e);
            }
        }
    }

    @Override
    public void loadDialogs(int top, Subscriber<DialogDTO> loadDialogsSubscriber) {
        try {
            // Every call loads the whole table and slices one page in memory.
            List<DialogDTO> list  = dialogDAO.queryForAll();
            // top is the index of the first dialog sent, and at most DIALOGS_PORTION follow. For
            // example, with 30 rows, top 20 and a portion of 20, indices 20 to 29 go out and the
            // loop stops at 30. When top is at or past the end, only onCompleted is sent.
            if (list.size() > top){
                for (int i = top; i < top + IDataProviderPresentable.DIALOGS_PORTION; i++){
                    if (i == list.size()){
                        break;
                    }
                    loadDialogsSubscriber.onNext(list.get(i));
                }
            }
            loadDialogsSubscriber.onCompleted();
        } catch (SQLException e) {
            ThrowableManager.process(e);
            loadDialogsSubscriber.onError(e);
        }
    }

    @Override
    public void loadMessages(int dialogId, int top, Subscriber<MessageDTO> loadMessagesSubscriber) {
        try {
            List<MessageDTO> list  = messageDAO.queryForDialogId(dialogId);
            // Reversed before slicing, so top counts from the opposite end of the order
            // queryForDialogId returns. Paging otherwise works as in loadDialogs, with
            // MESSAGES_PORTION.
            Collections.reverse(list);
            if (list.size() > top){
                for (int i = top; i < top + IDataProviderPresentable.MESSAGES_PORTION; i++){
                    if (i == list.size()){
                        break;
                    }
                    MessageDTO item = list.get(i);
                    // Each attachment in the page gets its nested attachments from the link table,
                    // and the message gets its forwards, before it is emitted. Only the page being
                    // sent pays for these queries.
                    Collection<AttachmentDTO> oldAttachments = item.getAttachments();
                    Collection<AttachmentDTO> newAttachments = new ArrayList<>();
                    for (AttachmentDTO attachmentDTO : oldAttachments) {
                        List<AttachmentDTO> attachedAttachments;
                        attachedAttachments = attachedAttachmentDAO.queryAttachmentsForParent(attachmentDTO);
                        attachmentDTO.setAttachments(attachedAttachments);
                        newAttachments.add(attachmentDTO);
                    }
                    item.setAttachments(newAttachments);
                    item.setForwards(forwardedMessageDAO.queryMessagesForParent(item));
                    loadMessagesSubscriber.onNext(item);
                }
            }
            loadMessagesSubscriber.onCompleted();
        } catch (SQLException e) {
            ThrowableManager.process(e);
            loadMessagesSubscriber.onError(e);
        }
    }

    @Override
    public void loadFriends(String searchString, Subscriber<UserDTO> loadFriendsSubscriber) {
        try {
            // Filters every stored friend in memory and emits those that StringUtils matches
            // against searchString. The subscriber gets onCompleted even when nothing matches.
            List<UserDTO> items = userDAO.queryForAllFriends();
            for (UserDTO item: items) {
                if (StringUtils.containsUserWithTranslitCaseInsensetive(searchString, item)){
                    loadFriendsSubscriber.onNext(item);
                }
            }
            loadFriendsSubscriber.onCompleted();
        } catch (SQLException e) {
            ThrowableManager.process(e);
            loadFriendsSubscriber.onError(e);
        }

    }

    @Override
    public UserDTO getMyProfile() {
        UserDTO myProfile = null;
        try {
             // Reads the table on each call instead of the cached field, and returns null when the
             // query throws.
             myProfile = userDAO.getMyProfile();
        } catch (SQLException e) {
            ThrowableManager.process(e);
        }
        return myProfile;
    }

    @Override
    public DialogDTO getDialogDTOFromDBForIdSync(int historyId) {
        DialogDTO dto = null;
        try {
            // Null when no row has this id or the query throws.
            dto = dialogDAO.queryForId(historyId);
        } catch (SQLException e) {
            ThrowableManager.process(e);
        }
        return dto;
    }

}
