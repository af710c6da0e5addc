/*
 * Sends errors to two sinks: remote logging through FirebaseManager and the local Logger. Every
 * overload ignores null input, and the string overload also ignores empty text.
 */
package com.telmenex.vkfastmessenger.utils;

import com.vk.sdk.api.VKError;

public class ThrowableManager {

    public static void process(Throwable throwable) {
        if (throwable != null) {
            try {
                FirebaseManager.logThrowable(throwable);
            } catch (VerifyError e) {
                Logger.writeErrorMessage("Firebase crash");
            }
            Logger.writeError(throwable);
            throwable.printStackTrace();
        }
    }

    public static void process(VKError vkError) {
        if (vkError != null) {
            FirebaseManager.logVKError(vkError);
            Logger.writeErrorMessage(vkError.toString());
        }
    }

    public static void process(String errorMessage) {
        if (errorMessage != null && !errorMessage.isEmpty()) {
            FirebaseManager.logErrorMessage(errorMessage);
            Logger.writeErrorMessage(errorMessage);
        }
    }
}
