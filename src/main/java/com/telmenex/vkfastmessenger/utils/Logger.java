package com.telmenex.vkfastmessenger.utils;

import android.util.Log;

/**
 * Local debug log over android.util.Log, one tag per channel. Null messages are written as "null".
 * It must not call ThrowableManager or FirebaseManager, because both write here.
 */
public class Logger {

    private static final String TAG = "VKFastMessenger";
    private static final String TAG_VK = TAG + "VK";
    private static final String TAG_ERROR = TAG + "Error";
    private static final String TAG_FIREBASE = TAG + "Firebase";

    public static void write(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void writeVK(String message) {
        Log.d(TAG_VK, String.valueOf(message));
    }

    public static void writeError(Throwable throwable) {
        Log.e(TAG_ERROR, String.valueOf(throwable));
    }

    public static void writeErrorMessage(String message) {
        Log.e(TAG_ERROR, String.valueOf(message));
    }

    public static void writeFirebaseAnalytics(String event) {
        Log.i(TAG_FIREBASE, String.valueOf(event));
    }
}
