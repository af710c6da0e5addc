package com.telmenex.vkfastmessenger.view.settings;

import android.app.Activity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;

import com.telmenex.vkfastmessenger.AppTestBase;
import com.telmenex.vkfastmessenger.R;
import com.telmenex.vkfastmessenger.view.dialog.DialogActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 10: the settings screen from the drawer, its notification switches (sound and light only
 * while notifications are on) kept across visits, and invisible mode: VK is told the owner is
 * offline and reading a dialog sends VK no read marks, until invisible mode is off again.
 */
public class SettingsTest extends AppTestBase {

    @Test
    public void switchesAreKeptAndSoundAndLightFollowNotifications() throws Exception {
        Activity main = startMainSignedIn();
        main.findViewById(R.id.nav_ripple_settings).performClick();
        // The drawer click only records the intent on the main activity's shadow; the settings
        // screen is then built from that recorded intent.
        SettingsActivity settings = start(SettingsActivity.class, shadowOf(main).getNextStartedActivity());
        // A fresh start has all three notification switches on and invisible mode off; every later
        // click flips one of these starting values.
        assertTrue(checked(settings, R.id.content_settings_show_notifications_switch));
        assertTrue(checked(settings, R.id.content_settings_sound_notifications_switch));
        assertTrue(checked(settings, R.id.content_settings_led_notifications_switch));
        assertFalse(checked(settings, R.id.content_settings_invisible_mode_on_switch));

        // The LED switch is flipped while it is still enabled, and only then are notifications
        // turned off, which must disable it.
        settings.findViewById(R.id.content_settings_led_notifications_switch).performClick();
        settings.findViewById(R.id.content_settings_show_notifications_switch).performClick();
        assertFalse(settings.findViewById(R.id.content_settings_led_notifications_switch).isEnabled());
        settings.findViewById(R.id.content_settings_invisible_mode_on_switch).performClick();

        // A second screen with no intent can only get its switch states from what the first one
        // stored, not from the first one's views.
        SettingsActivity again = start(SettingsActivity.class, null);
        assertFalse(checked(again, R.id.content_settings_show_notifications_switch));
        // Sound was never clicked, so it keeps its stored on state while disabled; disabling a
        // switch does not clear its value.
        assertTrue(checked(again, R.id.content_settings_sound_notifications_switch));
        assertFalse(again.findViewById(R.id.content_settings_sound_notifications_switch).isEnabled());
        assertFalse(checked(again, R.id.content_settings_led_notifications_switch));
        assertTrue(checked(again, R.id.content_settings_invisible_mode_on_switch));
        // Turning notifications back on re-enables both dependent switches, whatever their checked
        // states.
        again.findViewById(R.id.content_settings_show_notifications_switch).performClick();
        assertTrue(again.findViewById(R.id.content_settings_sound_notifications_switch).isEnabled());
        assertTrue(again.findViewById(R.id.content_settings_led_notifications_switch).isEnabled());
    }

    @Test
    public void invisibleModeSendsNoOnlineStatusAndNoReadMarks() throws Exception {
        // Marks the owner online first, so that online later reading 0 can only come from the app.
        vkApi("account.setOnline", "");
        // Invisible mode is turned on before the main screen starts, so the app's very first
        // status update already follows it.
        switchInvisibleMode();
        Activity main = startMainSignedIn();
        runUntil(() -> vkApi("users.get", "user_ids=100&fields=online").getJSONArray("response")
                .getJSONObject(0).getInt("online") == 0);

        View top = ((ViewGroup) main.findViewById(R.id.main_activity_recycler_view)).getChildAt(0);
        assertEquals("Elena Popova", text(top, R.id.friendItemNameTextView));
        ((ViewGroup) top.findViewById(R.id.dialog_item_ripple)).getChildAt(0).performClick();
        // The dialog row starts its activity for a result, so the dialog is built from that
        // recorded intent.
        start(DialogActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
        // Six seconds give the open dialog time in which it would send a read mark; a read_state
        // of 0 afterwards shows that none was sent.
        runFor(6000);
        assertEquals(0, newestFromElena().getInt("read_state"));

        // The second call flips the switch back off; the dialog is still open, and its message
        // should then be marked read.
        switchInvisibleMode();
        runUntil(() -> newestFromElena().getInt("read_state") == 1);
    }

    /**
     * Each call flips the invisible-mode switch once on a throwaway settings screen, so successive
     * calls alternate on and off.
     */
    private static void switchInvisibleMode() {
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        settings.get().findViewById(R.id.content_settings_invisible_mode_on_switch).performClick();
        settings.pause().stop().destroy();
    }

    private static org.json.JSONObject newestFromElena() throws Exception {
        // count=1 gives only the newest message of the dialog with user 106.
        JSONArray items = vkApi("messages.getHistory", "user_id=106&count=1").getJSONObject("response").getJSONArray("items");
        // The body check ties the read_state being tested to this known message and not to some
        // newer one.
        assertEquals("Hello, we met at the conference", items.getJSONObject(0).getString("body"));
        return items.getJSONObject(0);
    }

    private static boolean checked(Activity settings, int id) {
        return ((SwitchCompat) settings.findViewById(id)).isChecked();
    }
}
