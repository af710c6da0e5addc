/*
 * Facade behind VKDataProviderAccess that forwards each call to one of eight helper objects, all
 * created once in the constructor and kept for the provider's lifetime. Every public method first
 * calls requestDelay and then writes a log line before delegating. requestDelay sleeps 100 ms
 * while holding this object's lock, so callers on different threads get through the delay one at a
 * time. Results reach callers only through the Rx subscriber they pass in; methods without a
 * subscriber return nothing.
 */
package com.telmenex.vkfastmessenger.data.vk;

import com.telmenex.vkfastmessenger.dto.DialogDTO;
import com.telmenex.vkfastmessenger.dto.MessageDTO;
import com.telmenex.vkfastmessenger.dto.OnlineUserDTO;
import com.telmenex.vkfastmessenger.dto.SendingMessageDTO;
import com.telmenex.vkfastmessenger.dto.UserDTO;
import com.telmenex.vkfastmessenger.utils.Logger;
import com.telmenex.vkfastmessenger.utils.ThrowableManager;

import java.util.List;

import rx.Subscriber;

public class VKDataProvider implements VKDataProviderAccess {
    private VKDialogsProvider vkDialogsProvider;
    private VKUsersProvider vkUsersProvider;
    private VKMessagesProvider vkMessagesProvider;
    private VKSendingManager vkSendingManager;
    private VKDeleteManager vkDeleteManager;
    private VKDeviceRegister vkDeviceRegister;
    private VKFriendsProvider vkFriendsProvider;
    private VKSetOnlineStatusManager vkSetOnlineStatusManager;

    /**
     * The helpers are built eagerly. VKFriendsProvider serves three methods, VKMessagesProvider
     * six and VKUsersProvider two.
     */
    public VKDataProvider() {
        this.vkDialogsProvider = new VKDialogsProvider();
        this.vkUsersProvider = new VKUsersProvider();
        this.vkMessagesProvider = new VKMessagesProvider();
        this.vkSendingManager = new VKSendingManager();
        this.vkDeleteManager = new VKDeleteManager();
        this.vkDeviceRegister = new VKDeviceRegister();
        this.vkFriendsProvider = new VKFriendsProvider();
        this.vkSetOnlineStatusManager = new VKSetOnlineStatusManager();
    }

    @Override
    public void loadDialogs(int top, Subscriber<DialogDTO> subscriber) {
        // top is passed on as the start offset, which the interface names startOffset;
        // VKDialogsProvider omits it when it is not positive.
        requestDelay();
        Logger.writeVK("loadDialogs");
        vkDialogsProvider.loadDialogs(top, subscriber);
    }

    @Override
    public void loadUsers(String userIDs, Subscriber<UserDTO> subscriber) {
        requestDelay();
        Logger.writeVK("loadUsers");
        vkUsersProvider.loadUsers(userIDs, subscriber);
    }

    @Override
    public void loadMessages(int dialogId, int top, Subscriber<MessageDTO> subscriber) {
        requestDelay();
        Logger.writeVK("loadMessages");
        vkMessagesProvider.loadMessages(dialogId, top, subscriber);
    }

    @Override
    public void sendMessage(SendingMessageDTO sendingMessageDTO, Subscriber<? super Void> subscriber) {
        requestDelay();
        Logger.writeVK("sendMessage");
        vkSendingManager.sendMessage(sendingMessageDTO, subscriber);
    }

    @Override
    public void deleteMessages(List<MessageDTO> messageDTOs, Subscriber<? super Void> subscriber) {
        requestDelay();
        Logger.writeVK("deleteMessages");
        // Only the entries marked selected in messageDTOs are deleted; VKDeleteManager filters the
        // list.
        vkDeleteManager.deleteMessages(messageDTOs, subscriber);
    }

    @Override
    public void registerDevice(String token) {
        requestDelay();
        Logger.writeVK("registerDevice");
        vkDeviceRegister.registerDevice(token);
    }

    @Override
    public void loadLastIncomeUnreadMessage(Subscriber<MessageDTO> subscriber) {
        requestDelay();
        Logger.writeVK("loadLastIncomeUnreadMessage");
        vkMessagesProvider.loadLastIncomeUnreadMessage(subscriber);
    }

    @Override
    public void loadFriends(String prefix, int top, Subscriber<UserDTO> subscriber, int myId) {
        requestDelay();
        Logger.writeVK("loadFriends");
        // myId is passed through unchanged, so the caller must supply the current user's id.
        vkFriendsProvider.loadFriends(prefix, top, subscriber, myId);
    }

    @Override
    public void loadOnlineFriends(int top, Subscriber<OnlineUserDTO> subscriber, int myId) {
        requestDelay();
        Logger.writeVK("loadOnlineFriends");
        vkFriendsProvider.loadOnlineFriends(top, subscriber, myId);
    }

    @Override
    public void searchUsers(String prefix, int top, Subscriber<? super UserDTO> subscriber) {
        requestDelay();
        Logger.writeVK("searchUsers");
        vkUsersProvider.searchUsers(prefix, top, subscriber);
    }

    @Override
    public void loadLastMessage(int dialogId, Subscriber<MessageDTO> subscriber) {
        requestDelay();
        // The log line reads loadLastIncomeMessage, so search the logs for that text when tracing
        // loadLastMessage.
        Logger.writeVK("loadLastIncomeMessage");
        vkMessagesProvider.loadLastMessage(dialogId, subscriber);
    }

    @Override
    public void checkReadDialogs(List<DialogDTO> unreadDialogDTOs) {
        requestDelay();
        Logger.writeVK("checkReadDialogs");
        vkDialogsProvider.checkReadDialogs(unreadDialogDTOs);
    }

    @Override
    public void markMessagesAsRead(List<MessageDTO> unreadMessageDTOs) {
        requestDelay();
        Logger.writeVK("markMessagesAsRead");
        vkMessagesProvider.markMessagesAsRead(unreadMessageDTOs);
    }

    @Override
    public void checkReadOutMessages(List<MessageDTO> unreadMessageDTOs) {
        requestDelay();
        Logger.writeVK("checkReadOutMessages");
        vkMessagesProvider.checkReadOutMessages(unreadMessageDTOs);
    }

    @Override
    public void loadMessage(int messageId, Subscriber<MessageDTO> loadMessageSubscriber) {
        requestDelay();
        Logger.writeVK("loadMessage");
        vkMessagesProvider.loadMessage(messageId, loadMessageSubscriber);
    }

    @Override
    public void setOnlineStatus(boolean isOnline) {
        requestDelay();
        Logger.writeVK("setOnlineStatus");
        vkSetOnlineStatusManager.setOnlineStatus(isOnline);
    }

    @Override
    public void checkUsersOnlineStatus(List<UserDTO> userDTOs, int myId) {
        requestDelay();
        Logger.writeVK("checkUsersOnlineStatus");
        // The middle argument is always 0 here; callers cannot choose it.
        vkFriendsProvider.checkUsersOnlineStatus(userDTOs, 0, myId);
    }

    /**
     * The method is synchronized on this provider, so simultaneous callers queue for the lock and
     * each sleeps in turn. With three threads arriving together, the last one passes after about
     * 300 ms. An interruption is handed to ThrowableManager, and the caller then goes on with its
     * request.
     */
    private synchronized void requestDelay() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            ThrowableManager.process(e);
        }
    }
}
