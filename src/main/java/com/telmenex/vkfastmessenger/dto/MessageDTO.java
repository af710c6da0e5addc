/*
 * Represents one chat message for the dialog screen, persisted through ORMLite, together with the
 * text the UI shows for it. historyId ties a message to its conversation by the same rule as
 * DialogDTO: chatId plus IDataProviderPresentable.CHAT_ID_PREFIX for group chats, otherwise the
 * user's id. chatId itself is not stored, so createHistoryId must run while chatId is still set.
 * getMessageWithAttachments builds a preview string from the body, attachments and forwards. It
 * falls back to getSystemActionString for service events such as chat creation or member changes.
 */
package com.telmenex.vkfastmessenger.dto;

import com.telmenex.vkfastmessenger.MApplication;
import com.telmenex.vkfastmessenger.R;
import com.telmenex.vkfastmessenger.data.IDataProviderPresentable;
import com.telmenex.vkfastmessenger.utils.StringUtils;
import com.telmenex.vkfastmessenger.view.dialog.IDialogActivityListAdapterItem;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = MessageDTO.TABLE)
public class MessageDTO implements IDialogActivityListAdapterItem {

    public static final String TABLE = "messages";
    public static final String FIELD_DATE = "date";
    public static final String FIELD_HISTORY_ID = "history_id";
    private static final String FIELD_OUT = "out";
    private static final String FIELD_TITLE = "title";
    private static final String FIELD_ID = "id";
    private static final String FIELD_BODY = "body";
    private static final String FIELD_READ = "read";
    private static final String FIELD_SYSTEM_ACTION_TYPE = "system_action_type";
    private static final String FIELD_SYSTEM_ACTION_TEXT = "system_action_text";
    private static final String FIELD_SYSTEM_ACTION = "system_action";

    /**
     * Supplied by the caller rather than generated by the database, so it must be set before the
     * row is created. equals and hashCode rely on it alone.
     */
    @DatabaseField(columnName = FIELD_ID, id = true, dataType = DataType.INTEGER)
    private int id;

    /**
     * Not derived on load. It keeps whatever createHistoryId or setHistoryId stored before saving.
     */
    @DatabaseField(columnName = FIELD_HISTORY_ID, dataType = DataType.INTEGER)
    private int historyId;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private UserDTO user = new UserDTO();

    @DatabaseField(columnName = FIELD_OUT, dataType = DataType.BOOLEAN)
    private boolean out;

    /**
     * Not a database column, so it reads 0 after loading. Calling createHistoryId on a loaded
     * message therefore falls back to the user's id.
     */
    private int chatId;

    @DatabaseField(columnName = FIELD_TITLE, dataType = DataType.STRING)
    private String title = "";

    @DatabaseField(columnName = FIELD_BODY, dataType = DataType.STRING)
    private String body = "";

    @DatabaseField(columnName = FIELD_DATE, dataType = DataType.DATE)
    private Date date = new Date();

    @DatabaseField(columnName = FIELD_READ, dataType = DataType.BOOLEAN)
    private boolean read;

    /**
     * Foreign without auto-refresh, so after a query only this user's id is filled in.
     * getSystemActionTargetString checks that id against 0.
     */
    @DatabaseField(foreign = true)
    private UserDTO systemActionTargetUser = new UserDTO();
    /**
     * Stored as the constant's name, so renaming a constant breaks the match with rows already
     * saved.
     */
    @DatabaseField(columnName = FIELD_SYSTEM_ACTION_TYPE, dataType = DataType.ENUM_STRING)
    private SystemActionType systemActionType = SystemActionType.None;
    @DatabaseField(columnName = FIELD_SYSTEM_ACTION_TEXT, dataType = DataType.STRING)
    private String systemActionText = "";

    /**
     * On load ORMLite replaces this with its own foreign collection of attachment rows. The
     * ArrayList serves only messages built in memory.
     */
    @ForeignCollectionField
    private Collection<AttachmentDTO> attachments = new ArrayList<AttachmentDTO>();

    /**
     * Not a database column; these forwarded messages exist only in this in-memory list.
     */
    private List<MessageDTO> forwards = new ArrayList<MessageDTO>();

    /**
     * UI selection state. Like the forwarded flag below, it is not persisted and reads false after
     * loading.
     */
    private boolean selected;

    private boolean forwarded;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getHistoryId() {
        return historyId;
    }

    public void setHistoryId(int historyId) {
        this.historyId = historyId;
    }

    public UserDTO getUser() {
        return user;
    }

    public void setUser(UserDTO user) {
        this.user = user;
    }

    public boolean isOut() {
        return out;
    }

    public void setOut(boolean out) {
        this.out = out;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public UserDTO getSystemActionTargetUser() {
        return systemActionTargetUser;
    }

    public void setSystemActionTargetUser(UserDTO systemActionTargetUser) {
        this.systemActionTargetUser = systemActionTargetUser;
    }

    public SystemActionType getSystemActionType() {
        return systemActionType;
    }

    public void setSystemActionType(SystemActionType systemActionType) {
        this.systemActionType = systemActionType;
    }

    public String getSystemActionText() {
        return systemActionText;
    }

    public void setSystemActionText(String systemActionText) {
        this.systemActionText = systemActionText;
    }

    public Collection<AttachmentDTO> getAttachments() {
        return attachments;
    }

    public void setAttachments(Collection<AttachmentDTO> attachments) {
        this.attachments = attachments;
    }

    public List<MessageDTO> getForwards() {
        return forwards;
    }

    public void setForwards(List<MessageDTO> forwards) {
        this.forwards = forwards;
    }

    public int getChatId() {
        return chatId;
    }

    public void setChatId(int chatId) {
        this.chatId = chatId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isForwarded() {
        return forwarded;
    }

    public void setForwarded(boolean forwarded) {
        this.forwarded = forwarded;
    }

    /**
     * Example: chatId 7 gives 7 + CHAT_ID_PREFIX, and chatId 0 with user id 42 gives 42. The user
     * must be non-null when chatId is not positive.
     */
    public void createHistoryId() {
        historyId = chatId > 0 ? chatId + IDataProviderPresentable.CHAT_ID_PREFIX : user.getId();
    }

    /**
     * A system action with an empty body returns only its action string. Otherwise one tag is
     * chosen: the attachment's type name for exactly one attachment, a shared pointer for two or
     * more, or the forwarded pointer only when there are no attachments. asTagLine selects
     * StringUtils.getTaggedMessage instead of plain joining.
     */
    public String getMessageWithAttachments(boolean asTagLine) {
        if (this.getBody().isEmpty() && this.isSystemAction()) {
            return this.getSystemActionString();
        } else {
            String tag = "";
            if (this.getAttachments().size() == 1) {
                // Any Collection type, also the database's foreign collection, yields the
                // single-attachment tag.
                AttachmentDTO a = this.getAttachments().iterator().next();
                tag = MApplication.getInstance().getString(a.getType().toStringRes());
            } else if (this.getAttachments().size() > 1) {
                tag = MApplication.getInstance().getString(R.string.dialogs_attachments_pointer);
            } else if (!this.getForwards().isEmpty()) {
                tag = MApplication.getInstance().getString(R.string.dialogs_forwarded_message_pointer);
            }
            // Example of plain joining: an empty body with tag "Photo" gives "Photo" after trim,
            // and body "hi" with no tag gives "hi".
            return asTagLine ? StringUtils.getTaggedMessage(this.getBody(), tag) : (this.getBody() + " " + tag).trim();
        }
    }

    public boolean isSystemAction() {
        return systemActionType != SystemActionType.None;
    }

    /**
     * Each of the six action types maps to its own string, and None falls through to the else
     * branch.
     */
    public String getSystemActionString() {
        int resId;
        if (this.systemActionType == SystemActionType.ChatCreated) {
            resId = R.string.dialog_message_system_action_created_chat;
        } else if (this.systemActionType == SystemActionType.ChatTitleUpdated) {
            resId = R.string.dialog_message_system_action_updated_chat_title_to;
        } else if (this.systemActionType == SystemActionType.ChatInvitedUser) {
            resId = R.string.dialog_message_system_action_chat_invited_user;
        } else if (this.systemActionType == SystemActionType.ChatKickedUser) {
            resId = R.string.dialog_message_system_action_chat_kicked_user;
        } else if (this.systemActionType == SystemActionType.ChatLeft) {
            resId = R.string.dialog_message_system_action_chat_left;
        } else if (this.systemActionType == SystemActionType.ChatUpdatedPhoto) {
            resId = R.string.dialog_message_system_action_chat_updated_photo;
        } else {
            resId = R.string.dialog_message_system_action_none;
        }
        return MApplication.getAppResources().getString(resId);
    }

    /**
     * Non-empty action text wins and is wrapped in double quotes. Without text, a target user id
     * of 0 gives an empty string, and any other id gives the user's full name. Example: text Team
     * gives "Team" in quotes, while empty text with target id 15 gives that user's full name.
     */
    public String getSystemActionTargetString() {
        return (this.systemActionText.isEmpty()) ? this.systemActionTargetUser.getId() == 0 ? "" : this.systemActionTargetUser.getFullName() : "\"" + this.systemActionText + "\"";
    }

    /**
     * Only id is compared, so a selected and an unselected copy of the same message are equal and
     * share a hash.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MessageDTO that = (MessageDTO) o;

        if (id != that.id) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return id;
    }

    /**
     * Stored by name in system_action_type. None marks an ordinary message, which is what
     * isSystemAction checks.
     */
    public enum SystemActionType {
        None, ChatCreated, ChatTitleUpdated, ChatInvitedUser, ChatKickedUser, ChatUpdatedPhoto, ChatLeft
    }

}
