/*
 * Declares per-name shown flags for start notification items and a switch that turns invisible
 * mode on.
 */
package com.telmenex.vkfastmessenger.sharedprefs;

public interface ISharedPrefsForStartNotificationManager {
    boolean isStartNotificationManagerItemShown(final String name);
    void setStartNotificationManagerItemShown(final String name);
    void setInvisibleModeOn();
}
