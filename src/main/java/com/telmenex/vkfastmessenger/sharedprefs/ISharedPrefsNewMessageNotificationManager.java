/*
 * Declares the unread message counter with its increment, plus read access to the three
 * notification switches.
 */
package com.telmenex.vkfastmessenger.sharedprefs;

public interface ISharedPrefsNewMessageNotificationManager {
    void incUnreadMessagesNum();

    int getUnreadMessagesNum();

    boolean isShowNotification();

    boolean isSoundNotification();

    boolean isLedNotification();
}
