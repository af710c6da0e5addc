/*
 * Declares a setup step and a matching release step for preference state.
 */
package com.telmenex.vkfastmessenger.sharedprefs;

public interface ISharedPrefsInitDispose {
    void init();
    void dispose();
}
