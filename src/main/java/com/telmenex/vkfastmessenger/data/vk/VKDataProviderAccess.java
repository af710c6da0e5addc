/*
 * Contract for the app's VK data access. Loader methods deliver DTOs to an Rx Subscriber: in the
 * dialogs path, onNext is called once per item and the stream ends with onCompleted or onError.
 * Methods without a subscriber, such as registerDevice, setOnlineStatus and the read checks,
 * report nothing back through this interface.
 */
package com.telmenex.vkfastmessenger.data.vk;

import com.telmenex.vkfastmessenger.dto.DialogDTO;
import com.telmenex.vkfastmessenger.dto.MessageDTO;
import com.telmenex.vkfastmessenger.dto.OnlineUserDTO;
import com.telmenex.vkfastmessenger.dto.SendingMessageDTO;
import com.telmenex.vkfastmessenger.dto.UserDTO;

import java.util.List;

import rx.Subscriber;

public interface VKDataProviderAccess {
    /**
     * startOffset counts dialogs already loaded; 0 asks for the first page.
     */
    void loadDialogs(int startOffset, Subscriber<DialogDTO> subscriber);

    void loadUsers(String userIds, Subscriber<UserDTO> subscriber);

    void loadMessages(int dialogId, int startOffset, Subscriber<MessageDTO> subscriber);

    void sendMessage(SendingMessageDTO sendingMessageDTO, Subscriber<? super Void> subscriber);

    /**
     * Only messages whose DTO is marked selected are deleted.
     */
    void deleteMessages(List<MessageDTO> messageDTOs, Subscriber<? super Void> subscriber);

    void registerDevice(String gcmToken);

    void loadLastIncomeUnreadMessage(Subscriber<MessageDTO> subscriber);

    void loadFriends(String prefix, int top, Subscriber<UserDTO> subscriber, int myId);

    void loadOnlineFriends(int top, Subscriber<OnlineUserDTO> subscriber, int myId);

    void searchUsers(String prefix, int top, Subscriber<? super UserDTO> subscriber);

    void loadLastMessage(int dialogId, Subscriber<MessageDTO> subscriber);

    /**
     * The implementation sets read on matching DTOs in this list in place, rather than returning
     * new objects.
     */
    void checkReadDialogs(List<DialogDTO> unreadDialogDTOs);

    void markMessagesAsRead(List<MessageDTO> unreadMessageDTOs);

    void checkReadOutMessages(List<MessageDTO> unreadMessageDTOs);

    void loadMessage(int messageId, Subscriber<MessageDTO> loadMessageSubscriber);

    void setOnlineStatus(boolean isOnline);

    void checkUsersOnlineStatus(List<UserDTO> userDTOs, int myId);
}
