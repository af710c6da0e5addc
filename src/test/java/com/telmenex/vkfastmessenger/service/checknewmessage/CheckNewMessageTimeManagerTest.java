/*
 * Checks how an ICheckNewMessageTimeManager spaces its checks according to the screen in front.
 * Each isTimeToCheck call is one tick, and ticksUntilCheck counts the calls up to and including
 * the first true one. Robolectric activities are set up and then paused one after another, so each
 * count is taken with a single screen resumed. The test signs in and sets no active network before
 * any count.
 */
package com.telmenex.vkfastmessenger.service.checknewmessage;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.telmenex.vkfastmessenger.AppTestBase;
import com.telmenex.vkfastmessenger.dto.DialogDTO;
import com.telmenex.vkfastmessenger.view.dialog.DialogActivity;
import com.telmenex.vkfastmessenger.view.friends.FriendsActivity;
import com.telmenex.vkfastmessenger.view.main.MainActivity;
import com.telmenex.vkfastmessenger.view.users.UsersActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The polling pace in 2.5 s ticks: dialog 10 s, main 30 s, friends and users 60 s, none visible
 * 15 min; a faster screen coming up is noticed on the next tick.
 */
public class CheckNewMessageTimeManagerTest extends AppTestBase {

    @Test
    public void sleepingTimeFollowsTheVisibleScreen() {
        signedInBefore();
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ICheckNewMessageTimeManager time = new CheckNewMessageTimeManager();
        // A fresh manager with no activity in front: 360 ticks of 2.5 s make the 15 minutes.
        assertEquals(360, ticksUntilCheck(time));

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Each count starts right after the previous true call, so 12 ticks here is 30 s for the
        // main screen.
        assertEquals(12, ticksUntilCheck(time));
        main.pause();
        ActivityController<FriendsActivity> friends = Robolectric.buildActivity(FriendsActivity.class).setup();
        assertEquals(24, ticksUntilCheck(time));
        friends.pause();
        ActivityController<UsersActivity> users = Robolectric.buildActivity(UsersActivity.class).setup();
        assertEquals(24, ticksUntilCheck(time));
        users.pause();
        DialogDTO dialogDTO = new DialogDTO();
        dialogDTO.setHistoryId(106);
        ActivityController<DialogActivity> dialog = Robolectric.buildActivity(DialogActivity.class,
                new Intent().putExtra("dialogDTO", dialogDTO)).setup();
        // Four ticks make 10 s. The dialog is started with a DialogDTO under the "dialogDTO"
        // extra, here with history id 106.
        assertEquals(4, ticksUntilCheck(time));

        dialog.pause();
        for (int i = 0; i < 5; i++) {
            // With the dialog paused nothing is in front, so these five ticks fall under the 15
            // minute pace.
            assertFalse(time.isTimeToCheck());
        }
        dialog.resume();
        // Six ticks have passed since the last check, already more than the dialog's four, so the
        // first tick after resuming is true.
        assertTrue(time.isTimeToCheck());
    }

    /**
     * Starts at 1 so that the true call itself is counted. It never returns if the manager stays
     * false.
     */
    private static int ticksUntilCheck(ICheckNewMessageTimeManager time) {
        int ticks = 1;
        while (!time.isTimeToCheck()) {
            ticks++;
        }
        return ticks;
    }
}
