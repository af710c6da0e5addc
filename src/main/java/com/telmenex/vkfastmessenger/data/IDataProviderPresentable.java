/*
 * Declares the calls a presentation layer makes to load and change dialogs, messages and users,
 * including the own profile, along with shared int constants. Most operations are asynchronous and
 * report through an RxJava Subscriber, whose onNext, onCompleted and onError an implementation
 * drives. A few methods return a DTO or nothing directly. Fields declared in an interface are
 * implicitly public, static and final, so any class can read these constants without implementing
 * the interface.
 */
package com.telmenex.vkfastmessenger.data;

import com.telmenex.vkfastmessenger.dto.DialogDTO;
import com.telmenex.vkfastmessenger.dto.MessageDTO;
import com.telmenex.vkfastmessenger.dto.SendingMessageDTO;
import com.telmenex.vkfastmessenger.dto.UserDTO;

import java.util.List;

import rx.Subscriber;

public interface IDataProviderPresentable {
    /**
     * These constants match the int portion parameters of the loading methods below. MAX_PORTION
     * (200) is larger than every other portion constant here.
     */
    static final int MESSAGES_CHECK_READ_PORTION = 10;
    static final int USERS_IN_SEARCH_PORTION = 20;
    static final int DIALOGS_PORTION = 15;
    static final int MESSAGES_PORTION = 30;
    static final int FRIENDS_PORTION = 40;
    static final int MAX_PORTION = 200;

    /**
     * With a Subscriber of Void, the only possible onNext value is null, so the outcome is
     * signalled through onCompleted or onError.
     */
    void sendMessage(SendingMessageDTO sendingMessageDTO, Subscriber<? super Void> subscriber);

    void loadOnlineFriends(int portion, Subscriber<? super UserDTO> subscriber);

    /**
     * Unlike the loaders, this returns its DialogDTO directly to the caller instead of through a
     * subscriber.
     */
    DialogDTO getDialogDTOFromDBForIdSync(int id);

    void checkUsersOnlineStatus(List<UserDTO> items);

    /**
     * get freinds by name
     *
     * @param searchString
     * @param subscriber
     */
    void loadFriends(String searchString, int portion, Subscriber<? super UserDTO> subscriber);

    void searchUsers(String searchString, int portion, Subscriber<? super UserDTO> subscriber);

    void loadMessage(int messageId, Subscriber<? super MessageDTO> subscriber);

    /**
     * This loader takes a loadOffset and no portion count.
     */
    void loadMessages(int dialogId,
                      int loadOffset,
                      Subscriber<? super MessageDTO> subscriber);

    void loadMyProfile(Subscriber<? super UserDTO> subscriber);

    /**
     * Here the subscriber type is exactly MessageDTO, not a wildcard, so a Subscriber of a
     * supertype cannot be passed.
     */
    void loadLastIncomeMessageDTO(Subscriber<MessageDTO> subscriber);

    /**
     * set users online status
     *
     * @param onlineStatus
     */
    void setOnlineStatus(boolean onlineStatus);

    UserDTO getMyProfile();

    void registerDevice(String deviceToken);

    /**
     * clear service
     */
    void destroy();

    void loadDialogs(int portion,
                     Subscriber<? super DialogDTO> dialogLoadingSubscriber);

    void deleteMessages(List<MessageDTO> messageDTOs, Subscriber<? super Void> subscriber);

    void checkReadOutMessages(List<MessageDTO> items);

    void checkReadDialogs(List<DialogDTO> items);

    void markMessagesAsRead(List<MessageDTO> toRead);

    void switchMuted(Subscriber<? super Boolean> resultSubscriber, DialogDTO dialogDTO);

    static final int CHAT_ID_PREFIX = 2000000000;
}
