/*
 * Declares the read side of the local message store. The load methods deliver their rows through
 * the RxJava Subscriber passed in, while the own-profile and dialog-by-id lookups return a value
 * directly. SQLORMManager implements it.
 */
package com.telmenex.vkfastmessenger.data.db;

import com.telmenex.vkfastmessenger.dto.DialogDTO;
import com.telmenex.vkfastmessenger.dto.MessageDTO;
import com.telmenex.vkfastmessenger.dto.UserDTO;

import rx.Subscriber;

public interface IDBDataProviderAccess {
    public UserDTO getMyProfile();
    public void loadUsers(String userIDs, Subscriber<UserDTO> subscriber);
    public void loadDialogs(int top, Subscriber<DialogDTO> loadDialogsSubscriber);
    public void loadMessages(int dialogId, int top, Subscriber<MessageDTO> loadMessagesSubscriber);
    public void loadFriends(String searchString, Subscriber<UserDTO> loadFriendsSubscriber);
    public DialogDTO getDialogDTOFromDBForIdSync(int historyId);
}
