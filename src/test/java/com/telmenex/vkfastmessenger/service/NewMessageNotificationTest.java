package com.telmenex.vkfastmessenger.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.view.View;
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
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPackageManager;

import rx.observers.TestSubscriber;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 17: notifications of new messages from the polling service and from a push, the device's
 * push registration with VK, a tap that opens the dialog and the launcher badge; then the rules that
 * keep a notification back (app visible, muted dialog, notifications off) or shape it (sound, light).
 */
public class NewMessageNotificationTest extends AppTestBase {
    private static final String BADGE = "me.leolin.shortcutbadger.BADGE_COUNT_UPDATE";
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ServiceController<?>> services = new ArrayList<>();
    private ActivityController<MainActivity> main;
    private Intent polling;

    @Before
    public void launcherTakesBadges() {
        ComponentName launcher = new ComponentName("com.example.launcher", "com.example.launcher.Badges");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addReceiverIfNotPresent(launcher);
        pm.addIntentFilterForReceiver(launcher, new IntentFilter(BADGE));
    }

    @After
    public void stopServices() {
        for (ServiceController<?> service : services) {
            service.destroy();
        }
    }

    @Test
    public void pollFindsANewMessageNotifiesBadgesAndATapOpensItsDialog() throws Exception {
        startMain();
        Intent registration = shadowOf(main.get()).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        services.add(Robolectric.buildService(RegistrationIntentService.class, registration).create().startCommand(0, 1));
        final String device = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        runUntil(() -> vk.pushToken(device) != null);
        assertEquals(InstanceID.getInstance(app).getToken(app.getString(R.string.gcm_defaultSenderId),
                GoogleCloudMessaging.INSTANCE_ID_SCOPE, null), vk.pushToken(device));

        main.pause().stop();
        vk.receive(106, "Are you there?");
        Notification n = poll();
        assertEquals("Elena Popova", shadowOf(n).getContentTitle());
        assertEquals("Are you there?", shadowOf(n).getContentText());
        assertEquals(1, n.number);
        assertNotNull(n.sound);
        assertEquals(500, n.ledOnMS);
        assertEquals(1, lastBadge());

        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        Intent dialog = shadowOf(opened).getNextStartedActivityForResult().intent;
        assertEquals(106, ((DialogDTO) dialog.getSerializableExtra("dialogDTO")).getHistoryId());
        DialogActivity dialogActivity = Robolectric.buildActivity(DialogActivity.class, dialog).setup().get();
        assertEquals("Elena Popova", text(dialogActivity.getWindow().getDecorView(), R.id.toolbar_title_text_view));
    }

    @Test
    public void pushWithAMessageIdNotifiesOnceForThatMessage() throws Exception {
        startMain();
        main.pause().stop();
        int id = vk.receive(102, "Pushed to you");

        push(id);
        Notification n = runUntilNotified();
        assertEquals("Pavel Smirnov", shadowOf(n).getContentTitle());
        assertEquals("Pushed to you", shadowOf(n).getContentText());

        MyGcmListenerService again = push(id);
        runUntil(() -> shadowOf(again).isStoppedBySelf());
        idleMainLooper();
        assertSame(n, notificationOrNull());
        assertEquals(1, n.number);
    }

    @Test
    public void visibleAppMutedDialogAndNotificationsOffShowNoneAndSoundAndLightFollowSettings() throws Exception {
        startMain();
        vk.receive(106, "While you look");
        pollAndWaitForTheList("Elena Popova", "While you look");
        assertNull(notificationOrNull());

        main.pause().stop();
        switchInSettings(R.id.content_settings_show_notifications_switch);
        vk.receive(106, "Notifications are off");
        pollAndWaitForTheList("Elena Popova", "Notifications are off");
        assertNull(notificationOrNull());

        switchInSettings(R.id.content_settings_show_notifications_switch);
        IDataProviderPresentable data = new NewMessageNotificationManager().dataProvider;
        data.switchMuted(new TestSubscriber<Boolean>(), data.getDialogDTOFromDBForIdSync(106));
        vk.receive(106, "You muted me");
        pollAndWaitForTheList("Elena Popova", "You muted me");
        assertNull(notificationOrNull());

        switchInSettings(R.id.content_settings_sound_notifications_switch);
        switchInSettings(R.id.content_settings_led_notifications_switch);
        vk.receive(101, "Quietly");
        Notification n = poll();
        assertEquals("Maria Ivanova", shadowOf(n).getContentTitle());
        assertNull(n.sound);
        assertEquals(0, n.ledOnMS);
    }

    private void startMain() throws Exception {
        signedInBefore();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        final ViewGroup list = (ViewGroup) main.get().findViewById(R.id.main_activity_recycler_view);
        runUntil(() -> list.getChildCount() > 0);
        polling = shadowOf(main.get()).getNextStartedService();
        assertEquals(CheckNewMessageService.class.getName(), polling.getComponent().getClassName());
    }

    private Notification poll() throws Exception {
        services.add(Robolectric.buildService(CheckNewMessageService.class, polling).create().startCommand(0, 1));
        return runUntilNotified();
    }

    /** Polls and waits until the (paused) dialog list shows the new message, which the mediator hands it. */
    private void pollAndWaitForTheList(final String title, final String message) throws Exception {
        services.add(Robolectric.buildService(CheckNewMessageService.class, polling).create().startCommand(0, 1));
        final ViewGroup list = (ViewGroup) main.get().findViewById(R.id.main_activity_recycler_view);
        runUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (row.findViewById(R.id.friendItemNameTextView) != null && text(row, R.id.friendItemNameTextView).equals(title)
                        && text(row, R.id.lastMessageDialogItemTextView).equals(message)) {
                    return true;
                }
            }
            return false;
        });
        runFor(500);
    }

    private MyGcmListenerService push(int messageId) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "vk")
                .putExtra("msg_id", String.valueOf(messageId));
        ServiceController<MyGcmListenerService> service = Robolectric.buildService(MyGcmListenerService.class, push);
        services.add(service);
        return service.create().startCommand(0, 1).get();
    }

    private void switchInSettings(int id) {
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        settings.get().findViewById(id).performClick();
        settings.pause().stop().destroy();
    }

    private Notification runUntilNotified() throws Exception {
        runUntil(() -> notificationOrNull() != null);
        return notificationOrNull();
    }

    private Notification notificationOrNull() {
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    private int lastBadge() {
        int count = -1;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (BADGE.equals(sent.getAction())) {
                count = sent.getIntExtra("badge_count", -1);
            }
        }
        assertTrue("no badge sent", count >= 0);
        return count;
    }
}
