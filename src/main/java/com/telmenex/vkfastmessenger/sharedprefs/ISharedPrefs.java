/*
 * Declares the core preference operations: the last message id and the notification, sound, LED
 * and invisible mode switches, each with a getter and a setter.
 */
package com.telmenex.vkfastmessenger.sharedprefs;

public interface ISharedPrefs {
    int getLastMessageId();
    void setLastMessageId(int id);

    boolean isShowNotification();
    void setShowNotification(final boolean value);

    boolean isSoundNotification();
    void setSoundNotification(final boolean value);

    boolean isLedNotification();
    void setLedNotification(final boolean value);

    boolean isInvisibleMode();
    void setInvisibleMode(final boolean invisibleMode);
}
