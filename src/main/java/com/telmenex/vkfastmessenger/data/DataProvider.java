/*
 * Serves presenters and services from two sources, a VK network access object and a local
 * database. The source is picked by checking connectivity at the moment each call is made. Dialog
 * and message loads collect every item into a list. On completion, online, the list goes to
 * UsersManager to attach user data; offline, the items are replayed straight to the caller. The
 * last-message id kept in shared preferences links loadDialogs, loadMessage and
 * loadLastIncomeMessageDTO. Read-status methods subscribe to IStatusManager subjects before
 * triggering the VK call and write each emitted result to the database; destroy releases those
 * subscriptions.
 */
package com.telmenex.vkfastmessenger.data;

import com.telmenex.vkfastmessenger.MApplication;
import com.telmenex.vkfastmessenger.data.db.IDBDataProviderAccess;
import com.telmenex.vkfastmessenger.data.db.IDBSyncWriter;
import com.telmenex.vkfastmessenger.data.vk.VKDataProviderAccess;
import com.telmenex.vkfastmessenger.dto.DialogDTO;
import com.telmenex.vkfastmessenger.dto.MessageDTO;
import com.telmenex.vkfastmessenger.dto.SendingMessageDTO;
import com.telmenex.vkfastmessenger.dto.UserDTO;
import com.telmenex.vkfastmessenger.manager.IStatusManager;
import com.telmenex.vkfastmessenger.sharedprefs.ISharedPrefs;
import com.telmenex.vkfastmessenger.utils.ThrowableManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class DataProvider implements IDataProviderPresentable {

    /**
     * Each field holds the subscriber created by the latest call of its method; a new call
     * overwrites the reference.
     */
    private Subscriber<DialogDTO> loadDialogsSubscriber;
    private Subscriber<MessageDTO> loadMessagesSubscriber;
    private Subscriber<MessageDTO> loadNewMessageSubscriber;
    private Subscriber<MessageDTO> loadMessageSubscriber;
    private Subscriber<MessageDTO> loadLastIncomeMessageSubscriber;
    private Subscriber<UserDTO> loadUsersSubscriber;

    /**
     * Subscriptions to IStatusManager subjects, released by the next call of the same method and
     * by destroy.
     */
    private Subscription checkReadDialogDTOsSubscription;
    private Subscription markAllAsReadSubscription;
    private Subscription checkReadMessageDTOsSubscription;

    /**
     * Handles the profile, friend, search and user-status lookups that this class passes through;
     * destroy is forwarded to it.
     */
    private UsersManager usersManager = new UsersManager();

    @Inject
    VKDataProviderAccess vkDataProviderAccess;

    @Inject
    IDBSyncWriter dbSyncWriter;

    @Inject
    IDBDataProviderAccess dbDataProviderAccess;

    @Inject
    ISharedPrefs sharedPrefs;

    /**
     * Injection happens in the constructor, so MApplication.onCreate must already have built the
     * component before any DataProvider is created.
     */
    public DataProvider() {
        // Dagger2 REAL dependency injection
        MApplication.getInstance().getDagger2RealComponents().inject(this);
    }

    @Override
    public void loadMyProfile(final Subscriber<? super UserDTO> presenterSubscriber) {
        usersManager.loadMyProfile(presenterSubscriber);
    }

    @Override
    public UserDTO getMyProfile() {
        return usersManager.getMyProfile();
    }

    @Override
    public void loadDialogs(final int top, final Subscriber<? super DialogDTO> presenterSubscriber) {
        // Items are buffered instead of passed on one by one because, online, the whole list is
        // handed to UsersManager at completion.
        final List<DialogDTO> dialogDTOs = new ArrayList<>();
        loadDialogsSubscriber = new Subscriber<DialogDTO>() {
            @Override
            public void onCompleted() {
                // After marking itself done, the subscriber checks connectivity again. A load
                // started online can therefore finish on the offline path if the network dropped
                // in between.
                unsubscribe();
                // todo: observable


                if (MApplication.isOnlineWithToast(false)) {
                    usersManager.loadUsersForDialogDTOs(dialogDTOs, presenterSubscriber);

                    // Only the first page (top == 0) with at least one dialog does this. For
                    // example, if the first dialog has history id 42, loadLastMessage(42) stores
                    // the id of that dialog's newest message. Later calls of loadMessage for ids
                    // at or below it are then skipped.
                    if (top == 0 && !dialogDTOs.isEmpty()) {
                        // must reset message ID
                        loadLastMessage(dialogDTOs.get(0).getHistoryId());
                    }
                } else {
                    // Offline, dialogs reach the caller in the order the database produced them,
                    // followed by onCompleted; no user data is added.
                    for (DialogDTO dialogDTO : dialogDTOs) {
                        presenterSubscriber.onNext(dialogDTO);
                    }
                    presenterSubscriber.onCompleted();
                }
            }

            @Override
            public void onError(Throwable e) {
                presenterSubscriber.onError(e);
                unsubscribe();
            }

            @Override
            public void onNext(DialogDTO dialogDTO) {
                dialogDTOs.add(dialogDTO);
            }
        };

        if (MApplication.isOnlineWithToast(false)) {
            vkDataProviderAccess.loadDialogs(top, loadDialogsSubscriber);
        } else {
            dbDataProviderAccess.loadDialogs(top, loadDialogsSubscriber);
        }
    }

    /**
     * Always asks VK, whatever the connectivity. Any non-null message overwrites the stored
     * last-message id with its own id, and errors are dropped without reaching anyone.
     */
    private void loadLastMessage(final int dialogId) {
        loadNewMessageSubscriber = new Subscriber<MessageDTO>() {
            @Override
            public void onCompleted() {
                unsubscribe();
            }

            @Override
            public void onError(Throwable e) {
                unsubscribe();
            }

            @Override
            public void onNext(MessageDTO messageDTO) {
                if (messageDTO != null) {
                    sharedPrefs.setLastMessageId(messageDTO.getId());
                }
            }
        };

        vkDataProviderAccess.loadLastMessage(dialogId, loadNewMessageSubscriber);
    }

    @Override
    public void loadMessages(final int dialogId, int top, final Subscriber<? super MessageDTO> presenterSubscriber) {
        final List<MessageDTO> messageDTOs = new ArrayList<>();
        loadMessagesSubscriber = new Subscriber<MessageDTO>() {
            @Override
            public void onCompleted() {
                unsubscribe();

                // Every message is stamped with the dialog id it was requested for before either
                // branch. That way both the user lookup and the offline replay see it.
                for (MessageDTO messageDTO : messageDTOs) {
                    messageDTO.setHistoryId(dialogId);
                }

                // todo: observable
                if (MApplication.isOnlineWithToast(false)) {
                    usersManager.loadUsersForMessageDTOs(messageDTOs, presenterSubscriber);
                } else {
                    for (MessageDTO messageDTO : messageDTOs) {
                        presenterSubscriber.onNext(messageDTO);
                    }
                    presenterSubscriber.onCompleted();
                }
            }

            @Override
            public void onError(Throwable e) {
                presenterSubscriber.onError(e);
                unsubscribe();
            }

            @Override
            public void onNext(MessageDTO messageDTO) {
                messageDTOs.add(messageDTO);
            }
        };

        // Same connectivity-based choice of source as loadDialogs; both sources report through the
        // buffering subscriber above.
        if (MApplication.isOnlineWithToast(false)) {
            vkDataProviderAccess.loadMessages(dialogId, top, loadMessagesSubscriber);
        } else {
            dbDataProviderAccess.loadMessages(dialogId, top, loadMessagesSubscriber);
        }
    }

    @Override
    public void sendMessage(SendingMessageDTO sendingMessageDTO, final Subscriber<? super Void> presenterSubscriber) {
        // Sending, deleting and device registration go to VK only, with no connectivity check.
        vkDataProviderAccess.sendMessage(sendingMessageDTO, presenterSubscriber);
    }

    @Override
    public void deleteMessages(List<MessageDTO> messageDTOs, Subscriber<? super Void> presenterSubscriber) {
        vkDataProviderAccess.deleteMessages(messageDTOs, presenterSubscriber);
    }

    @Override
    public void registerDevice(String token) {
        vkDataProviderAccess.registerDevice(token);
    }


    @Override
    public void loadMessage(int messageId, final Subscriber<? super MessageDTO> serviceSubscriber) {
        // Example: with a stored id of 120, a messageId of 118 or 120 gets onNext(null) and
        // nothing more, while 121 is fetched from VK.
        if (sharedPrefs.getLastMessageId() >= messageId) {
            serviceSubscriber.onNext(null);
        } else {
            loadMessageSubscriber = new Subscriber<MessageDTO>() {
                @Override
                public void onCompleted() {
                    unsubscribe();
                }

                @Override
                public void onError(Throwable e) {
                    unsubscribe();
                }

                @Override
                public void onNext(final MessageDTO messageDTO) {
                    // The id is stored before the user lookup starts, so a repeat call for the
                    // same id is skipped even if the lookup fails.
                    if (messageDTO != null) {
                        sharedPrefs.setLastMessageId(messageDTO.getId());
                        // The sender's names are set to fixed text here. If the user lookup emits
                        // a UserDTO, setUser replaces the whole user object.
                        messageDTO.getUser().setFirstName("Unknown");
                        messageDTO.getUser().setLastName("Person");

                        loadUsersSubscriber = new Subscriber<UserDTO>() {
                            @Override
                            public void onCompleted() {
                                serviceSubscriber.onCompleted();
                            }

                            @Override
                            public void onError(Throwable e) {
                                serviceSubscriber.onError(e);
                            }

                            @Override
                            public void onNext(UserDTO userDTO) {
                                messageDTO.setUser(userDTO);
                                // The message is saved after the user is attached and only then
                                // given to the caller. The caller's onCompleted and onError come
                                // from the user lookup, not from the message fetch, whose own
                                // errors are only unsubscribed.
                                dbSyncWriter.writeMessageDTOFromVKASync(messageDTO);
                                serviceSubscriber.onNext(messageDTO);
                            }
                        };

                        // The user lookup takes a string of ids; here it is the single sender id.
                        vkDataProviderAccess.loadUsers(String.valueOf(messageDTO.getUser().getId()), loadUsersSubscriber);
                    }
                }
            };

            vkDataProviderAccess.loadMessage(messageId, loadMessageSubscriber);
        }
    }

    @Override
    public void setOnlineStatus(boolean online) {
        // Offline, both status calls return without doing anything and give no feedback.
        if (MApplication.isOnlineWithToast(false)) {
            vkDataProviderAccess.setOnlineStatus(online);
        }
    }

    @Override
    public void checkUsersOnlineStatus(List<UserDTO> userDTOs) {
        if (MApplication.isOnlineWithToast(false)) {
            usersManager.checkUsersOnlineStatus(userDTOs);
        }
    }

    @Override
    public void switchMuted(Subscriber<? super Boolean> presenterSubscriber, DialogDTO dialogDTO) {
        // The flag is flipped in memory first. The caller gets the new value only after
        // updateDialogDTO succeeds; otherwise the SQLException goes to ThrowableManager and then
        // to onError.
        dialogDTO.setMuted(!dialogDTO.isMuted());
        try {
            dbSyncWriter.updateDialogDTO(dialogDTO);
            presenterSubscriber.onNext(dialogDTO.isMuted());
            presenterSubscriber.onCompleted();
        } catch (SQLException e) {
            ThrowableManager.process(e);
            presenterSubscriber.onError(e);
        }
    }

    @Override
    public DialogDTO getDialogDTOFromDBForIdSync(int id) {
        return dbDataProviderAccess.getDialogDTOFromDBForIdSync(id);
    }

    @Override
    public void destroy() {
        // Only the three status subscriptions are released here; the load subscribers are left as
        // they are.
        usersManager.destroy();
        release(checkReadDialogDTOsSubscription);
        release(markAllAsReadSubscription);
        release(checkReadMessageDTOsSubscription);
    }

    @Override
    public void loadLastIncomeMessageDTO(final Subscriber<MessageDTO> messageDTOSubscriber) {
        loadLastIncomeMessageSubscriber = new Subscriber<MessageDTO>() {
            @Override
            public void onCompleted() {
                unsubscribe();
                messageDTOSubscriber.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                unsubscribe();
                messageDTOSubscriber.onError(e);
            }

            @Override
            public void onNext(final MessageDTO messageDTO) {
                // Only an unread message newer than the stored id passes. For example, with a
                // stored id of 120, an unread message 121 passes and raises the stored id to 121.
                // Message 120, or any message already read, produces no onNext for the caller.
                if (messageDTO != null && !messageDTO.isRead() && sharedPrefs.getLastMessageId() < messageDTO.getId()) {
                    sharedPrefs.setLastMessageId(messageDTO.getId());
                    messageDTO.getUser().setFirstName("Unknown");
                    messageDTO.getUser().setLastName("Person");

                    // Unlike in loadMessage, the user lookup's completion and errors are ignored
                    // here. The caller's onCompleted and onError come from the message fetch
                    // instead.
                    loadUsersSubscriber = new Subscriber<UserDTO>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(UserDTO userDTO) {
                            messageDTO.setUser(userDTO);
                            dbSyncWriter.writeMessageDTOFromVKASync(messageDTO);
                            messageDTOSubscriber.onNext(messageDTO);
                        }
                    };

                    vkDataProviderAccess.loadUsers(String.valueOf(messageDTO.getUser().getId()), loadUsersSubscriber);
                }
            }
        };

        // Always asks VK; there is no database fallback for this call.
        vkDataProviderAccess.loadLastIncomeUnreadMessage(loadLastIncomeMessageSubscriber);
    }

    @Override
    public void loadFriends(final String searchString, int top, Subscriber<? super UserDTO> presenterSubscriber) {
        // Friend, online-friend and search queries go to UsersManager with no connectivity check
        // in this class.
        usersManager.loadFriends(searchString, top, presenterSubscriber);
    }

    @Override
    public void loadOnlineFriends(int top, Subscriber<? super UserDTO> presenterSubscriber) {
        usersManager.loadOnlineFriends(top, presenterSubscriber);
    }

    @Override
    public void searchUsers(String name, int pageSize, Subscriber<? super UserDTO> subscriber) {
        usersManager.searchUsers(name, pageSize, subscriber);
    }

    @Override
    public void checkReadDialogs(List<DialogDTO> unreadDialogDTOs) {
        // Results come back through IStatusManager.checkReadDialogDTOsSubject, not from the VK
        // call. Subscribing before the call lets this listener see what the call triggers. Each
        // call replaces the previous subscription, and destroy releases the last one.
        release(checkReadDialogDTOsSubscription);
        checkReadDialogDTOsSubscription = IStatusManager.checkReadDialogDTOsSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DialogDTO>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        // A subject error ends this listener; the next checkReadDialogs call
                        // subscribes afresh.
                        checkReadDialogDTOsSubscription.unsubscribe();
                    }

                    @Override
                    public void onNext(DialogDTO dialogDTO) {
                        // Results are handled on the Android main thread, and the database write
                        // uses the asynchronous variant.
                        dbSyncWriter.updateDialogDTOASync(dialogDTO);
                    }
                });
        vkDataProviderAccess.checkReadDialogs(unreadDialogDTOs);
    }

    @Override
    public void markMessagesAsRead(List<MessageDTO> unreadMessageDTOs) {
        release(markAllAsReadSubscription);
        // Same pattern as checkReadDialogs: the old listener is released and a new one subscribes
        // to markAsReadSubject before the VK call, so no result it triggers is missed.
        markAllAsReadSubscription = IStatusManager.markAsReadSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MessageDTO>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        markAllAsReadSubscription.unsubscribe();
                    }

                    @Override
                    public void onNext(MessageDTO messageDTO) {
                        dbSyncWriter.updateMessageDTOHeaderASync(messageDTO);
                    }
                });
        vkDataProviderAccess.markMessagesAsRead(unreadMessageDTOs);
    }

    @Override
    public void checkReadOutMessages(List<MessageDTO> unreadMessageDTOs) {
        release(checkReadMessageDTOsSubscription);
        // Uses its own subject and field, but shares updateMessageDTOHeaderASync with
        // markMessagesAsRead, so both results update the same stored message header.
        checkReadMessageDTOsSubscription = IStatusManager.checkReadMessageDTOsSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MessageDTO>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        checkReadMessageDTOsSubscription.unsubscribe();
                    }

                    @Override
                    public void onNext(MessageDTO messageDTO) {
                        dbSyncWriter.updateMessageDTOHeaderASync(messageDTO);
                    }
                });
        vkDataProviderAccess.checkReadOutMessages(unreadMessageDTOs);
    }

    /**
     * The null check covers destroy and the first call of each status method, when the field has
     * not been assigned yet.
     */
    private static void release(Subscription subscription) {
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }
}
