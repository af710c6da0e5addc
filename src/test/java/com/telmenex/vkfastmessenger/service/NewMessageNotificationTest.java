/*
 * Runs the main screen, the polling service, the push listener and the settings screen against the
 * VK API server started by AppTestBase. It then inspects what the shadowed NotificationManager,
 * the broadcasts and the started intents recorded. startMain must run first in every test: it
 * signs in, waits for the LastMessageId baseline and captures the polling intent that poll reuses.
 * Messages are created on the server with vk.receive and delivered either by a poll or by push,
 * which replays a GCM broadcast. Every service and screen built here is listed so that the @After
 * methods close them.
 */
package com.telmenex.vkfastmessenger.service;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.view.ViewGroup;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.telmenex.vkfastmessenger.AppTestBase;
import com.telmenex.vkfastmessenger.R;
import com.telmenex.vkfastmessenger.data.IDataProviderPresentable;
import com.telmenex.vkfastmessenger.dto.DialogDTO;
import com.telmenex.vkfastmessenger.service.checknewmessage.CheckNewMessageService;
import com.telmenex.vkfastmessenger.service.gcm.MyGcmListenerService;
import com.telmenex.vkfastmessenger.service.gcm.RegistrationIntentService;
import com.telmenex.vkfastmessenger.view.dialog.DialogActivity;
import com.telmenex.vkfastmessenger.view.main.MainActivity;
import com.telmenex.vkfastmessenger.view.settings.SettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import rx.observers.TestSubscriber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 17: new-message notifications from polling and from a push, push registration with VK, the
 * badge and a tap that opens the dialog; none while the app is visible, notifications are off, the
 * dialog is muted or the message was shown; sound and light as set.
 */
public class NewMessageNotificationTest extends AppTestBase {
    /**
     * The action of the badge broadcast that the first test registers a receiver for and reads
     * back.
     */
    private static final String BADGE = "me.leolin.shortcutbadger.BADGE_COUNT_UPDATE";
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ServiceController<?>> services = new ArrayList<>();
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private ActivityController<MainActivity> main;
    /**
     * Set by startMain to the intent the main screen started CheckNewMessageService with; poll
     * builds every poll from it.
     */
    private Intent polling;

    @After
    public void stopServices() {
        // Destroys every service built by poll or push, including those already stopped.
        for (ServiceController<?> service : services) {
            service.destroy();
        }
    }

    /** Left open, a dialog screen would mark the next test's new message read on its next tick. */
    @After
    public void closeScreens() {
        for (ActivityController<?> screen : screens) {
            screen.close();
        }
    }

    @Test
    public void pollNotifiesWithABadgeAndATapOpensTheDialog() throws Exception {
        ComponentName launcher = new ComponentName("com.example.launcher", "com.example.launcher.Badges");
        // A receiver for the badge action gives the app a launcher to send the badge count to.
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(launcher, new IntentFilter(BADGE));
        startMain();
        // startMain has already taken the polling intent, so the next started service is the
        // registration one.
        Intent registration = shadowOf(main.get()).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        // Robolectric does not run services that are started, so the registration service is built
        // from the recorded intent and started once.
        services.add(Robolectric.buildService(RegistrationIntentService.class, registration).create().startCommand(0, 1));
        // The server stores push tokens by ANDROID_ID, and the token it stored must equal the one
        // that InstanceID issues for the sender id.
        String device = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        runUntil(() -> vk.pushToken(device) != null);
        assertEquals(InstanceID.getInstance(app).getToken(app.getString(R.string.gcm_defaultSenderId),
                GoogleCloudMessaging.INSTANCE_ID_SCOPE, null), vk.pushToken(device));

        // With the main screen stopped the app is not visible, so a new message may be notified.
        main.pause().stop();
        vk.receive(106, "Are you there?");
        poll();
        Notification n = notified();
        assertEquals("Elena Popova", shadowOf(n).getContentTitle());
        assertEquals("Are you there?", shadowOf(n).getContentText());
        assertEquals(1, n.number);
        // With the default settings the notification has a sound and a light of 500 ms.
        assertNotNull(n.sound);
        assertEquals(500, n.ledOnMS);
        // Only the last badge broadcast counts, and -1 means that none was sent. For example,
        // broadcasts of 0 and then 1 leave badge at 1.
        int badge = -1;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            badge = BADGE.equals(sent.getAction()) ? sent.getIntExtra("badge_count", -1) : badge;
        }
        assertEquals(1, badge);

        // The saved intent of the PendingIntent is what a tap would deliver to MainActivity.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        MainActivity opened = open(Robolectric.buildActivity(MainActivity.class, tap));
        // MainActivity passes the tapped dialog on through startActivityForResult under the
        // "dialogDTO" extra.
        Intent dialog = shadowOf(opened).getNextStartedActivityForResult().intent;
        assertEquals(106, ((DialogDTO) dialog.getSerializableExtra("dialogDTO")).getHistoryId());
        DialogActivity dialogActivity = open(Robolectric.buildActivity(DialogActivity.class, dialog));
        assertEquals("Elena Popova", text(dialogActivity.getWindow().getDecorView(), R.id.toolbar_title_text_view));
    }

    @Test
    public void pushWithAMessageIdNotifiesOnceForThatMessage() throws Exception {
        startMain();
        main.pause().stop();
        // Both messages exist on the server before any push, since a push carries only the message
        // id.
        int id = vk.receive(102, "Pushed to you");
        int newer = vk.receive(104, "A newer one");

        push(id);
        Notification n = notified();
        assertEquals("Pavel Smirnov", shadowOf(n).getContentTitle());
        assertEquals("Pushed to you", shadowOf(n).getContentText());

        // A second push with the same id must stop its service without a new notification: the
        // same object stays, with number still 1.
        MyGcmListenerService again = push(id);
        runUntil(() -> shadowOf(again).isStoppedBySelf());
        // Runs anything the stopped service posted to the main looper before the notifications are
        // compared.
        idleMainLooper();
        assertSame(n, notified());
        assertEquals(1, n.number);

        // the next message, from another dialog, replaces the notification; a tap opens its dialog
        push(newer);
        // Waits until a different Notification object is the latest one.
        runUntil(() -> notified() != n);
        Intent tap = shadowOf(notified().contentIntent).getSavedIntent();
        // The tapped intent carries the dialog of the newer message, under the "newDialogDTO"
        // extra.
        assertEquals(104, ((DialogDTO) tap.getSerializableExtra("newDialogDTO")).getHistoryId());
    }

    @Test
    public void visibleAppNotificationsOffOrMutedShowNoneAndSoundAndLightFollowSettings() throws Exception {
        startMain();
        // A wait until the message is listed shows that the poll did run, so the missing
        // notification cannot come from a poll that never happened.
        receiveAndPollUntilListed("While you look");
        assertNull(notificationOrNull());

        main.pause().stop();
        // Each click toggles the switch, so this first call turns notifications off and the one
        // below turns them on again.
        switchInSettings(R.id.content_settings_show_notifications_switch);
        receiveAndPollUntilListed("Notifications are off");
        assertNull(notificationOrNull());

        switchInSettings(R.id.content_settings_show_notifications_switch);
        // The manager's own dataProvider mutes the user in the database, the same place the
        // notification check reads the muted flag from.
        IDataProviderPresentable data = new NewMessageNotificationManager().dataProvider;
        data.switchMuted(new TestSubscriber<Boolean>(), data.getDialogDTOFromDBForIdSync(106));
        receiveAndPollUntilListed("You muted me");
        assertNull(notificationOrNull());

        // Turns sound and light off for the notification asserted below (no sound, ledOnMS 0).
        switchInSettings(R.id.content_settings_sound_notifications_switch);
        switchInSettings(R.id.content_settings_led_notifications_switch);
        vk.receive(101, "Quietly");
        poll();
        Notification n = notified();
        assertEquals("Maria Ivanova", shadowOf(n).getContentTitle());
        assertNull(n.sound);
        assertEquals(0, n.ledOnMS);
    }

    private void startMain() throws Exception {
        signedInBefore();
        main = Robolectric.buildActivity(MainActivity.class);
        open(main);
        ViewGroup list = (ViewGroup) main.get().findViewById(R.id.main_activity_recycler_view);
        runUntil(() -> list.getChildCount() > 0);
        // The first page stores the newest message's id, the baseline that later polls compare with.
        runUntil(() -> app.getSharedPreferences("Prefs", Context.MODE_PRIVATE).getInt("LastMessageId", 0) > 0);
        // getNextStartedService returns the started intents in order, so this call takes the
        // polling one, which was started before registration.
        polling = shadowOf(main.get()).getNextStartedService();
        assertEquals(CheckNewMessageService.class.getName(), polling.getComponent().getClassName());
    }

    /**
     * Records the controller so that closeScreens closes it after the test.
     */
    private <T extends Activity> T open(ActivityController<T> screen) {
        screens.add(screen);
        return screen.setup().get();
    }

    /**
     * Each call builds a new service instance from the captured intent and starts it once, like a
     * fresh start.
     */
    private void poll() {
        services.add(Robolectric.buildService(CheckNewMessageService.class, polling).create().startCommand(0, 1));
    }

    /** Waits until the mediator has put Elena's new message on her row. */
    private void receiveAndPollUntilListed(String message) throws Exception {
        vk.receive(106, message);
        poll();
        ViewGroup list = (ViewGroup) main.get().findViewById(R.id.main_activity_recycler_view);
        // The service polls again later; a check can be lost when other requests of the list run at
        // the same time (DataProvider keeps one subscriber per kind of request).
        long[] nextPoll = {System.currentTimeMillis() + 5000};
        runUntil(() -> {
            // The first row must be a dialog row for the expected sender, showing exactly this
            // message as its last message.
            if (list.getChildAt(0).findViewById(R.id.friendItemNameTextView) != null
                    && text(list.getChildAt(0), R.id.friendItemNameTextView).equals("Elena Popova")
                    && text(list.getChildAt(0), R.id.lastMessageDialogItemTextView).equals(message)) {
                return true;
            }
            if (System.currentTimeMillis() > nextPoll[0]) {
                poll();
                nextPoll[0] = System.currentTimeMillis() + 5000;
            }
            return false;
        });
        // Gives a notification, if the poll were to post one anyway, time to appear before the
        // caller's assertNull.
        runFor(500);
    }

    /**
     * Delivers a push as Google's service does: a broadcast to the manifest's receiver, which starts
     * the service that its intent resolves to (built here with that intent, as the host would).
     */
    private MyGcmListenerService push(int messageId) throws Exception {
        // The broadcast carries the package as its category and the message id as a string extra,
        // as the app's receiver expects.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("from", "vk").putExtra("msg_id", String.valueOf(messageId));
        app.sendBroadcast(push);
        idleMainLooper();
        // The most recently started service is the one the receiver started for this push.
        List<Intent> started = shadowOf(app).getAllStartedServices();
        Intent intent = started.get(started.size() - 1);
        // The class is resolved through the manifest rather than named here, so the test follows
        // wherever the push intent is routed.
        ResolveInfo resolved = app.getPackageManager().resolveService(intent, 0);
        ServiceController<? extends Service> service = Robolectric.buildService(
                Class.forName(resolved.serviceInfo.name).asSubclass(Service.class), intent);
        services.add(service);
        return (MyGcmListenerService) service.create().startCommand(0, 1).get();
    }

    /**
     * Each call opens the settings screen, clicks the switch once and closes the screen, so two
     * calls restore the setting.
     */
    private static void switchInSettings(int id) {
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        settings.get().findViewById(id).performClick();
        settings.pause().stop().destroy();
    }

    private Notification notified() throws Exception {
        runUntil(() -> notificationOrNull() != null);
        return notificationOrNull();
    }

    private Notification notificationOrNull() {
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        // Returns the most recently posted notification, or null when none has been posted.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }
}
