/*
 * Tests the drawer's log-out item. askToLogOut clicks the item and returns the newest dialog, and
 * the two tests press its confirm or decline button. Confirming must finish the activity and drop
 * the VK session; a fresh MainActivity then starts VK's sign-in activity, and signing in again
 * fills the drawer title. Declining keeps the session and dismisses the dialog.
 */
package com.telmenex.vkfastmessenger.view.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.telmenex.vkfastmessenger.AppTestBase;
import com.telmenex.vkfastmessenger.R;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKServiceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 16: log out after confirming; the next start signs in through VK again. */
public class LogoutTest extends AppTestBase {

    @Test
    public void logoutAfterConfirmingClosesTheAppAndTheNextStartSignsInAgain() throws Exception {
        Activity activity = startMainSignedIn();

        AlertDialog confirm = askToLogOut(activity);
        // The confirm dialog's message view must hold the app's log-out message.
        assertEquals(activity.getString(R.string.logoutDialogMessage), text(confirm.getWindow().getDecorView(), android.R.id.message));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the click before the session state is checked.
        idleMainLooper();

        assertTrue(activity.isFinishing());
        assertFalse(VKSdk.isLoggedIn());
        assertNull(VKAccessToken.currentToken());

        final Activity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no token left, a new start asks VK for sign-in by starting VKServiceActivity for a
        // result.
        assertEquals(VKServiceActivity.class.getName(),
                shadowOf(next).peekNextStartedActivityForResult().intent.getComponent().getClassName());
        // signIn, from the base class, answers that request, and the drawer title shows the
        // signed-in profile's name once it has loaded.
        signIn(next, true);
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(next.getWindow().getDecorView(), R.id.nav_title_text_view).equals("Ivan Sokolov");
            }
        });
        assertTrue(VKSdk.isLoggedIn());
    }

    @Test
    public void declinedLogoutKeepsTheSession() throws Exception {
        Activity activity = startMainSignedIn();

        askToLogOut(activity).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleMainLooper();

        assertFalse(activity.isFinishing());
        assertTrue(VKSdk.isLoggedIn());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static AlertDialog askToLogOut(Activity activity) {
        activity.findViewById(R.id.nav_ripple_logout_and_exit).performClick();
        // Lets the click's queued work run, so the dialog exists before it is fetched.
        idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
