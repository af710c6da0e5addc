/*
 * Tests sign-in on MainActivity. A fresh start with no session must hand over to VK, and a granted
 * sign-in then fills the drawer title and stores a token for OWNER_ID. A start after an earlier
 * sign-in starts nothing for a result. A refused sign-in closes the screen with a toast.
 */
package com.telmenex.vkfastmessenger.view.main;

import android.app.Activity;

import com.telmenex.vkfastmessenger.AppTestBase;
import com.telmenex.vkfastmessenger.R;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: sign in through VK on a first start, start signed in later, a refused sign-in. */
public class SignInTest extends AppTestBase {

    @Test
    public void firstStartSignsInThroughVkAndShowsTheOwnProfile() throws Exception {
        final Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(VKSdk.isLoggedIn());

        signIn(activity, true);
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait only needs a non-empty title; the exact name is asserted after it.
                return !text(activity.getWindow().getDecorView(), R.id.nav_title_text_view).isEmpty();
            }
        });

        assertEquals("Ivan Sokolov", text(activity.getWindow().getDecorView(), R.id.nav_title_text_view));
        // The token's userId is a string, so the numeric owner id is converted before comparing.
        assertEquals(String.valueOf(OWNER_ID), VKAccessToken.currentToken().userId);
    }

    @Test
    public void laterStartIsSignedInWithoutAskingVk() throws Exception {
        Activity activity = startMainSignedIn();

        // No activity started for a result means VK's sign-in was not requested.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("Ivan Sokolov", text(activity.getWindow().getDecorView(), R.id.nav_title_text_view));
    }

    @Test
    public void refusedSignInShowsAToastAndCloses() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        signIn(activity, false);

        // No idling is done here, so the refusal must already have finished the activity and shown
        // the toast when signIn returns.
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.not_logged_in), ShadowToast.getTextOfLatestToast());
        assertFalse(VKSdk.isLoggedIn());
    }
}
