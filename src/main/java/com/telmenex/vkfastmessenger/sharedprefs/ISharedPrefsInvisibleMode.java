/*
 * Declares read-only access to the invisible mode preference.
 */
package com.telmenex.vkfastmessenger.sharedprefs;

public interface ISharedPrefsInvisibleMode {
    boolean isInvisibleMode();
}
