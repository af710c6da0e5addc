/*
 * Loads user records from the network access object when the device is online and from the local
 * database otherwise, and attaches them to dialogs and messages before handing those to a
 * presenter's subscriber. Each load method wraps the presenter's subscriber in an inner
 * Subscriber, starts a request, and forwards the outcome; most wrappers unsubscribe themselves on
 * completion or error. Users loaded for dialogs or friends go into a static map keyed by id, so
 * loadUsers can serve cached ids at once and request only the rest. The static own profile has to
 * be set by loadMyProfile before loadFriends (online) or loadOnlineFriends, because both read its
 * id.
 */
package com.telmenex.vkfastmessenger.data;

import android.annotation.SuppressLint;

import com.telmenex.vkfastmessenger.MApplication;
import com.telmenex.vkfastmessenger.data.db.IDBDataProviderAccess;
import com.telmenex.vkfastmessenger.data.db.IDBSyncWriter;
import com.telmenex.vkfastmessenger.data.vk.VKDataProviderAccess;
import com.telmenex.vkfastmessenger.dto.DialogDTO;
import com.telmenex.vkfastmessenger.dto.MessageDTO;
import com.telmenex.vkfastmessenger.dto.OnlineUserDTO;
import com.telmenex.vkfastmessenger.dto.UserDTO;
import com.telmenex.vkfastmessenger.utils.StringUtils;
import com.telmenex.vkfastmessenger.utils.ThrowableManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import rx.Subscriber;

public class UsersManager {
    @Inject
    VKDataProviderAccess vkDataProviderAccess;
    @Inject
    IDBSyncWriter dbSyncWriter;
    @Inject
    IDBDataProviderAccess dbDataProviderAccess;

    /**
     * loadUsersSubscriber is the wrapper that loadUsers feeds. Both loadUsersFor methods assign it
     * just before calling loadUsers, so the assignment has to come first.
     */
    private Subscriber<UserDTO> loadUsersSubscriber;
    private Subscriber<UserDTO> loadFriendsSubscriber;
    private Subscriber<UserDTO> loadMyProfileSubscriber;
    private Subscriber<OnlineUserDTO> loadOnlineFriendsSubscriber;

    /**
     * These two fields are static, so the profile and the cache are shared by every UsersManager
     * and outlive any single instance. Both start out null.
     */
    private static UserDTO myProfile;
    private static Map<Integer, UserDTO> items;

    @SuppressLint("UseSparseArrays")
    UsersManager() {
        // The three @Inject fields are filled here in the constructor, so they are set before any
        // load method can run.
        MApplication.getInstance().getDagger2RealComponents().inject(this);
    }

    void loadMyProfile(final Subscriber<? super UserDTO> presenterSubscriber) {
        loadMyProfileSubscriber = new Subscriber<UserDTO>() {
            @Override
            public void onCompleted() {
                unsubscribe();
                presenterSubscriber.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                unsubscribe();
                presenterSubscriber.onError(e);
            }

            @Override
            public void onNext(UserDTO userDTO) {
                // A null profile is reported to ThrowableManager and dropped. The presenter then
                // gets no onNext, but still gets onCompleted or onError when the source finishes.
                if (userDTO == null) {
                    ThrowableManager.process(new NullPointerException("myProfile is null!"));
                } else {
                    userDTO.setMine(true);
                    // The profile is stored before it is written and forwarded, so getMyProfile
                    // already returns it inside the presenter's onNext.
                    myProfile = userDTO;
                    dbSyncWriter.writeMyProfileSync(myProfile);
                    presenterSubscriber.onNext(userDTO);
                }
            }
        };

        // isOnlineWithToast(false) chooses the source. Both sources get an empty id string and the
        // same wrapper.
        if (MApplication.isOnlineWithToast(false)) {
            vkDataProviderAccess.loadUsers("", loadMyProfileSubscriber);
        } else {
            dbDataProviderAccess.loadUsers("", loadMyProfileSubscriber);
        }
    }

    void loadUsersForDialogDTOs(final List<DialogDTO> dialogDTOs, final Subscriber<? super DialogDTO> presenterSubscriber) {
        // An empty list completes at once. Without this check, loadUsers would get an empty id
        // set, report an error, and never complete the presenter's subscriber.
        if (dialogDTOs.isEmpty()) {
            presenterSubscriber.onCompleted();
        } else {
            final Set<UserDTO> receivedUserDTOs = new HashSet<>();
            loadUsersSubscriber = new Subscriber<UserDTO>() {
                @Override
                public void onCompleted() {
                    // Matching waits until all users have arrived. Each dialog whose user id was
                    // received is emitted with the full user and written to the database; a dialog
                    // with no match is neither emitted nor written. Example: dialogs for ids 5 and
                    // 7, with only user 5 received, emit one dialog.
                    for (DialogDTO dialogDTO : dialogDTOs) {
                        for (UserDTO userDTO : receivedUserDTOs) {
                            if (dialogDTO.getUser().getId() == userDTO.getId()) {
                                dialogDTO.setUser(userDTO);
                                presenterSubscriber.onNext(dialogDTO);
                                dbSyncWriter.writeDialogDTOFromVKASync(dialogDTO);
                                break;
                            }
                        }
                    }
                    unsubscribe();
                    presenterSubscriber.onCompleted();
                }

                @Override
                public void onError(Throwable e) {
                    unsubscribe();
                    presenterSubscriber.onError(e);
                }

                @Override
                public void onNext(UserDTO userDTO) {
                    receivedUserDTOs.add(userDTO);
                    // Users served from the cache by loadUsers pass through here too, and put just
                    // replaces their existing entry.
                    UsersManager.this.put(userDTO);
                }
            };

            // The set drops duplicates, so two dialogs with the same user id request that user
            // once.
            Set<Integer> allIds = new HashSet<>();
            for (DialogDTO dialogDTO : dialogDTOs) {
                allIds.add(dialogDTO.getUser().getId());
            }

            loadUsers(allIds);
        }
    }

    void loadUsersForMessageDTOs(final List<MessageDTO> messageDTOs, final Subscriber<? super MessageDTO> presenterSubscriber) {
        if (messageDTOs.isEmpty()) {
            presenterSubscriber.onCompleted();
        } else {
            final Set<UserDTO> userDTOs = new HashSet<>();
            // The senders are the messages' and their forwards' at every depth.
            final List<MessageDTO> senders = new ArrayList<>();
            // The recursion is depth-first: a message forwarding F, where F forwards G, yields
            // [message, F, G].
            addWithForwards(messageDTOs, senders);
            loadUsersSubscriber = new Subscriber<UserDTO>() {
                @Override
                public void onCompleted() {

                    // Each sender, forwarded ones included, gets the fetched user with the same
                    // id. A sender with no match keeps its original user object.
                    for (MessageDTO messageDTO : senders) {
                        for (UserDTO userDTO : userDTOs) {
                            if (messageDTO.getUser().getId() == userDTO.getId()) {
                                messageDTO.setUser(userDTO);
                                break;
                            }
                        }
                    }

                    // Only the top-level messages are checked for a system-action target.
                    // Forwarded messages keep their targets as they were.
                    for (MessageDTO messageDTO : messageDTOs) {
                        // Targets are matched against the users fetched below for the senders and
                        // the targets.
                        if (messageDTO.getSystemActionType() !=
                                MessageDTO.SystemActionType.None) {
                            for (UserDTO userDTO : userDTOs) {
                                if (messageDTO.getSystemActionTargetUser().getId() == userDTO.getId()) {
                                    messageDTO.setSystemActionTargetUser(userDTO);
                                    break;
                                }
                            }
                        }
                    }

                    // Every top-level message is emitted, matched or not, in the caller's order.
                    for (MessageDTO messageDTO : messageDTOs) {
                        presenterSubscriber.onNext(messageDTO);
                    }

                    // The reversal changes the caller's list in place and runs after emitting. The
                    // presenter therefore sees the original order, while the database writes go
                    // last to first: [m1, m2, m3] is written as m3, m2, m1.
                    Collections.reverse(messageDTOs);
                    for (MessageDTO messageDTO : messageDTOs) {
                        dbSyncWriter.writeMessageDTOFromVKASync(messageDTO);
                    }

                    unsubscribe();
                    presenterSubscriber.onCompleted();
                }

                @Override
                public void onError(Throwable e) {
                    unsubscribe();
                    presenterSubscriber.onError(e);
                }

                @Override
                public void onNext(UserDTO userDTO) {
                    // Unlike the dialog path, this path does not put users into the cache.
                    userDTOs.add(userDTO);
                }
            };

            Set<Integer> allIds = new HashSet<>();
            for (MessageDTO messageDTO : senders) {
                allIds.add(messageDTO.getUser().getId());
            }
            for (MessageDTO messageDTO : messageDTOs) {
                // getSystemActionTargetUser() is called on every message, so it must return
                // non-null even for messages without a system action. Only positive target ids are
                // requested.
                if (messageDTO.getSystemActionTargetUser().getId() > 0) {
                    allIds.add(messageDTO.getSystemActionTargetUser().getId());
                }
            }

            loadUsers(allIds);
        }
    }

    /**
     * The forward lists are iterated directly, so getForwards must return an empty list, not null,
     * for a message with no forwards.
     */
    private static void addWithForwards(List<MessageDTO> messageDTOs, List<MessageDTO> senders) {
        for (MessageDTO messageDTO : messageDTOs) {
            senders.add(messageDTO);
            addWithForwards(messageDTO.getForwards(), senders);
        }
    }

    void loadFriends(String searchString, int portion, final Subscriber<? super UserDTO> presenterSubscriber) {

        // This wrapper calls the presenter before unsubscribe, the reverse order of the other
        // wrappers. Each friend is forwarded, queued for a database write and cached, in that
        // order.
        loadFriendsSubscriber = new Subscriber<UserDTO>() {
            @Override
            public void onCompleted() {
                presenterSubscriber.onCompleted();
                unsubscribe();
            }

            @Override
            public void onError(Throwable e) {
                presenterSubscriber.onError(e);
                unsubscribe();
            }

            @Override
            public void onNext(UserDTO userDTO) {
                presenterSubscriber.onNext(userDTO);
                dbSyncWriter.writeUserDTOASync(userDTO);
                put(userDTO);
            }
        };

        if (MApplication.isOnlineWithToast(false)) {
            // The online path reads getMyProfile().getId(), which throws NullPointerException
            // until loadMyProfile has delivered a profile. The offline path takes no portion.
            vkDataProviderAccess.loadFriends(searchString, portion, loadFriendsSubscriber, getMyProfile().getId());
        } else {
            dbDataProviderAccess.loadFriends(searchString, loadFriendsSubscriber);
        }
    }

    UserDTO getMyProfile() {
        return myProfile;
    }

    void loadOnlineFriends(int portion, final Subscriber<? super UserDTO> presenterSubscriber) {
        final Set<OnlineUserDTO> onlineUserDTOs = new HashSet<>();
        // Offline, nothing is loaded and the presenter just completes.
        if (!MApplication.isOnlineWithToast(false)) {
            presenterSubscriber.onCompleted();
        } else {

            loadOnlineFriendsSubscriber = new Subscriber<OnlineUserDTO>() {
                @Override
                public void onCompleted() {
                    unsubscribe();
                    // Connectivity is checked again here, because it can change while the online
                    // ids are being collected.
                    if (MApplication.isOnlineWithToast(false)) {
                        Set<Integer> usersIdsSet = new HashSet<>();
                        for (OnlineUserDTO item : onlineUserDTOs) {
                            usersIdsSet.add(item.getUserId());
                        }
                        // Builds a comma-terminated list of ids that leaves out the own profile.
                        // For example, ids {3, 8, own} give "3,8,".
                        String userIds = "";
                        for (Integer id : usersIdsSet) {
                            if (getMyProfile().getId() != id) {
                                userIds += id;
                                userIds += ",";
                            }
                        }

                        // This second-stage subscriber is kept in a local variable and never
                        // unsubscribes itself. Before forwarding each user, it copies the online
                        // status from the OnlineUserDTO with the same id.
                        Subscriber<UserDTO> subscriber = new Subscriber<UserDTO>() {
                            @Override
                            public void onCompleted() {
                                presenterSubscriber.onCompleted();
                            }

                            @Override
                            public void onError(Throwable e) {
                                presenterSubscriber.onError(e);
                            }

                            @Override
                            public void onNext(UserDTO userDTO) {

                                for (OnlineUserDTO onlineUserDTO : onlineUserDTOs) {
                                    if (onlineUserDTO.getUserId() == userDTO.getId()) {
                                        userDTO.setOnlineStatus(onlineUserDTO.getOnlineStatus());
                                        break;
                                    }
                                }
                                presenterSubscriber.onNext(userDTO);
                            }
                        };

                        // If no ids arrived, or the only one was the own profile's, there is
                        // nothing to request and the presenter completes.
                        if (userIds.isEmpty()) {
                            presenterSubscriber.onCompleted();
                        } else {
                            vkDataProviderAccess.loadUsers(userIds, subscriber);
                        }

                    } else {
                        presenterSubscriber.onCompleted();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    presenterSubscriber.onError(e);
                    unsubscribe();
                }

                @Override
                public void onNext(OnlineUserDTO onlineUserDTO) {
                    onlineUserDTOs.add(onlineUserDTO);
                }
            };

            // Like loadFriends online, this needs the own profile to be loaded already.
            vkDataProviderAccess.loadOnlineFriends(portion, loadOnlineFriendsSubscriber, getMyProfile().getId());
        }
    }

    void searchUsers(String searchString, int portion, Subscriber<? super UserDTO> subscriber) {
        // The presenter's subscriber is passed straight through, with no wrapper, no caching and
        // no offline fallback.
        vkDataProviderAccess.searchUsers(searchString, portion, subscriber);
    }

    //LOCAL CACHE FOR LOADED USERS
    private void put(UserDTO userDTO) {
        // Both put and get create the shared map lazily on first use.
        if (items == null) {
            items = new HashMap<>();
        }
        items.put(userDTO.getId(), userDTO);
    }

    /**
     * Returns null for an id that was never cached.
     */
    private UserDTO get(int id) {
        if (items == null) {
            items = new HashMap<>();
        }
        return items.get(id);
    }

    /**
     * Sends each cached id straight to loadUsersSubscriber and fetches only the missing ones in a
     * single call. For example, ids {4, 9} with 4 cached emit user 4 at once and request 9; if
     * every id is cached, the subscriber completes without any request.
     */
    private void loadUsers(Set<Integer> allIds) {
        if (allIds.isEmpty()) {
            // An empty set is reported rather than thrown, and loadUsersSubscriber never
            // completes. Both callers avoid this by returning early on empty lists.
            ThrowableManager.process(new IllegalArgumentException("Set<Integer> allIds is empty"));
        } else {
            Set<Integer> requestedIds = new HashSet<>();
            for (Integer id : allIds) {
                UserDTO userDTO = get(id);
                if (userDTO == null) {
                    requestedIds.add(id);
                } else {
                    loadUsersSubscriber.onNext(userDTO);
                }
            }

            if (requestedIds.isEmpty()) {
                loadUsersSubscriber.onCompleted();
            } else {
                String ids = StringUtils.setToString(requestedIds);
                if (!ids.isEmpty()) {
                    vkDataProviderAccess.loadUsers(ids, loadUsersSubscriber);
                }
            }
        }
    }

    void checkUsersOnlineStatus(List<UserDTO> userDTOs) {
        // This is skipped until the own profile has loaded, because its id is needed for the
        // check.
        if (getMyProfile() != null) {
            vkDataProviderAccess.checkUsersOnlineStatus(userDTOs, getMyProfile().getId());
        }
    }

    /**
     * Only the shared user cache is cleared; myProfile and the stored subscribers stay. Because
     * the map is static, clearing it affects every instance.
     */
    void destroy() {
        if (items != null) {
            items.clear();
        }
    }
}
