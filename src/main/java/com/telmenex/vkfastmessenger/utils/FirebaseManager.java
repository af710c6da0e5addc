/*
 * Turns app events into Firebase Analytics event names, sends them, and reports throwables to
 * Firebase Crash. Each public log method builds a name from fixed prefixes plus an optional suffix
 * and hands it to logEvent. logEvent drops empty names, attaches a version parameter, and sends
 * through a lazily created analytics instance. It also mirrors each name to the local Logger.
 */
package com.telmenex.vkfastmessenger.utils;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;
import com.telmenex.vkfastmessenger.MApplication;
import com.telmenex.vkfastmessenger.view.BasePresenterActivity;
import com.vk.sdk.api.VKError;

public class FirebaseManager {
    private static final String VK_PREFIX = "vk_";
    private static final String APPLICATION_PREFIX = "application_";
    private static final String SETTINGS_PREFIX = "settings_";
    /**
     * Prefixes compose, so this one expands to settings_notifications_.
     */
    private static final String SETTINGS_NOTIFICATIONS_PREFIX = SETTINGS_PREFIX + "notifications_";
    private static final String MESSAGES_PREFIX = "messages_";
    private static final String MESSAGES_MEDIA_PLAYER_PREFIX = MESSAGES_PREFIX + "media_player_";
    private static final String MESSAGES_ATTACHMENT_READY = MESSAGES_PREFIX + "attachment_ready_";

    /**
     * Created on first use by getFirebaseAnalytics from the application context and reused after
     * that.
     */
    private static FirebaseAnalytics firebaseAnalytics;

    private static FirebaseAnalytics getFirebaseAnalytics() {
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(MApplication.getInstance().getApplicationContext());
        }
        return firebaseAnalytics;
    }

    public static void logAppStart() {
        logEvent(APPLICATION_PREFIX + "start");
    }

    public static void logAppStop() {
        logEvent(APPLICATION_PREFIX + "stop");
    }

    public static void logActivityStart(final BasePresenterActivity baseActivity) {
        // The activity's local class name follows activity_start_ in the event name.
        logEvent("activity_start_" + baseActivity.getLocalClassName());
    }

    public static void logMessageSend() {
        logEvent("message_send");
    }

    public static void logMessageReceive(final boolean push) {
        // false yields message_receive_via_check_new_service, and true yields
        // message_receive_via_push.
        logEvent("message_receive_" + (push ? "via_push" : "via_check_new_service"));
    }

    public static void logNotificationShow() {
        logEvent("notification_show");
    }

    public static void logNotificationClick() {
        logEvent("notification_click");
    }

    public static void logFriendsSearch() {
        logEvent("friends_search");
    }

    public static void logOnlineFriendsSearch() {
        logEvent("friends_online_search");
    }

    public static void logUsersSearch() {
        logEvent("users_search");
    }

    public static void logSettingsNotificationsShow(final boolean value) {
        // Booleans append as true or false, so turning this on gives
        // settings_notifications_show_true.
        logEvent(SETTINGS_NOTIFICATIONS_PREFIX + "show_" + value);
    }

    public static void logSettingsNotificationsSound(final boolean value) {
        logEvent(SETTINGS_NOTIFICATIONS_PREFIX + "sound_" + value);
    }

    public static void logSettingsNotificationsLed(final boolean value) {
        logEvent(SETTINGS_NOTIFICATIONS_PREFIX + "led_" + value);
    }

    public static void logSettingsInvisibleMode(final boolean value) {
        // This also uses the notifications prefix, giving for example
        // settings_notifications_invisible_mode_true.
        logEvent(SETTINGS_NOTIFICATIONS_PREFIX + "invisible_mode_" + value);
    }

    public static void logSettingsBackgroundResult(final String suffix) {
        logEvent(SETTINGS_PREFIX + "bg_result_" + suffix);
    }

    public static void logVKAuthShow() {
        logEvent(VK_PREFIX + "auth_show");
    }

    public static void logVKNotLoggedIn() {
        logEvent(VK_PREFIX + "not_logged_in");
    }

    public static void logVKLoggedIn() {
        logEvent(VK_PREFIX + "logged_in");
    }

    public static void logVKLoggedOut() {
        logEvent(VK_PREFIX + "logged_out");
    }

    public static void logVKAutoLogIn() {
        logEvent(VK_PREFIX + "auto_logged_in");
    }

    public static void logMessagesAttachmentReady(final String src) {
        logEvent(MESSAGES_ATTACHMENT_READY + src);
    }

    public static void logMessagesDelete() {
        logEvent(MESSAGES_PREFIX + "delete");
    }

    public static void logMessagesAttachmentRemoved(String removed) {
        logEvent(MESSAGES_PREFIX + "removed_" + removed);
    }

    public static void logMessagesEmojiIconSelected() {
        logEvent(MESSAGES_PREFIX + "emojii_icon_selected");
    }

    public static void logMessagesMediaPlayerStart() {
        logEvent(MESSAGES_MEDIA_PLAYER_PREFIX + "start");
    }

    public static void logMessagesMediaPlayerPause() {
        logEvent(MESSAGES_MEDIA_PLAYER_PREFIX + "pause");
    }

    public static void logMessagesMediaPlayerSeekAndStart() {
        logEvent(MESSAGES_MEDIA_PLAYER_PREFIX + "seek_and_start");
    }

    public static void logMessageViewUri(String uri) {
        // The full uri text becomes part of the event name.
        logEvent(MESSAGES_PREFIX + "view_uri_" + uri);
    }

    public static void logMessagesMuteDone(boolean mute) {
        logEvent(MESSAGES_PREFIX + "mute_done_" + mute);
    }

    static void logThrowable(Throwable throwable) {
        // Sends only when a throwable is given and MApplication.isOnlineWithToast(false) returns
        // true; otherwise nothing is recorded.
        if (throwable != null && MApplication.isOnlineWithToast(false)) {
            FirebaseCrash.report(throwable);
        }
    }

    static void logVKError(final VKError vkError) {
        if (vkError != null) {
            // The error's toString output forms the suffix, and the event is flagged as an error.
            logEvent(VK_PREFIX + "api_error_" + vkError.toString(), true);
        }
    }

    static void logErrorMessage(final String error) {
        if (!StringUtils.isNullSafeEmpty(error)) {
            // The message is appended directly after error_message, with no separator.
            logEvent("error_message" + error, true);
        }
    }

    public static void logStartNotificationShow(final String itemName) {
        // A null or empty item name skips the event entirely.
        if (!StringUtils.isNullSafeEmpty(itemName)) {
            logEvent("start_notification_show_" + itemName);
        }
    }

    public static void logStartNotificationPositive(final String itemName) {
        if (!StringUtils.isNullSafeEmpty(itemName)) {
            logEvent("start_notification_positive_" + itemName);
        }
    }

    /**
     * Returns true in every case, so the error flag passed to logEvent does not change whether an
     * event is sent.
     */
    private static boolean isAllowedToWriteEvent() {
        return true;
    }

    private static void logEvent(final String event, final boolean error) {
        // Null or empty names are neither sent nor logged.
        if (!StringUtils.isNullSafeEmpty(event)) {
            if (isAllowedToWriteEvent() || error) {
                Bundle params = new Bundle();
                // Every sent event carries the same fixed version string parameter.
                params.putString("version", "2.2.4");
                getFirebaseAnalytics().logEvent(event, params);
            }

            // This runs for each non-empty event, outside the send check.
            Logger.writeFirebaseAnalytics(event);
        }
    }

    private static void logEvent(final String event) {
        // Non-error overload, used by every public log method.
        logEvent(event, false);
    }
}
