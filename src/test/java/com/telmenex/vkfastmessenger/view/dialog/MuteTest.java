/*
 * Checks that muting and unmuting a dialog from its screen's toolbar menu shows and hides the mute
 * mark on that dialog's row in the main list. The test opens the dialog, taps the menu item, waits
 * for its title to change, checks the toast, returns the dialog's result to the main screen, and
 * then reads the row's mute image again. open and back share the opened field, so each back call
 * must follow the open call it belongs to. menuTitle idles the main looper before it reads, so
 * pending menu updates are applied first.
 */
package com.telmenex.vkfastmessenger.view.dialog;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.telmenex.vkfastmessenger.AppTestBase;
import com.telmenex.vkfastmessenger.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 8: mute a dialog from its menu, see the mute mark on its row in the list, then unmute it the
 * same way (the menu item then offers to unmute).
 */
public class MuteTest extends AppTestBase {

    @Test
    public void muteMarksTheRowAndUnmuteClearsIt() throws Exception {
        Activity main = startMainSignedIn();
        assertEquals(View.GONE, muteMark(main));

        DialogActivity dialog = open(main);
        assertEquals("Mute", menuTitle(dialog));
        shadowOf(dialog).clickMenuItem(R.id.menu_dialog_activity_mute_action);
        // The title changes only after the mute request completes, so the test polls with runUntil
        // instead of asserting straight after the click.
        runUntil(() -> "Unmute".equals(menuTitle(dialog)));
        assertEquals(dialog.getString(R.string.toast_muted), ShadowToast.getTextOfLatestToast());
        back(main, dialog);
        assertEquals(View.VISIBLE, muteMark(main));

        DialogActivity again = open(main);
        assertEquals("Unmute", menuTitle(again));
        shadowOf(again).clickMenuItem(R.id.menu_dialog_activity_mute_action);
        runUntil(() -> "Mute".equals(menuTitle(again)));
        assertEquals(dialog.getString(R.string.toast_unmuted), ShadowToast.getTextOfLatestToast());
        back(main, again);
        assertEquals(View.GONE, muteMark(main));
    }

    /**
     * Holds the start request of the latest open; back passes its intent to the main screen with
     * the dialog's result.
     */
    private ShadowActivity.IntentForResult opened;

    private DialogActivity open(Activity main) {
        ((ViewGroup) elenasRow(main).findViewById(R.id.dialog_item_ripple)).getChildAt(0).performClick();
        opened = shadowOf(main).getNextStartedActivityForResult();
        return start(DialogActivity.class, opened.intent);
    }

    private void back(Activity main, DialogActivity dialog) {
        // Delivers the dialog's result code and intent to the main screen as the platform would,
        // then idles so the list redraws the row's mark.
        shadowOf(main).receiveResult(opened.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        idleMainLooper();
    }

    private static String menuTitle(DialogActivity dialog) {
        idleMainLooper();
        Toolbar toolbar = (Toolbar) dialog.findViewById(R.id.toolbar);
        return toolbar.getMenu().findItem(R.id.menu_dialog_activity_mute_action).getTitle().toString();
    }

    private static int muteMark(Activity main) {
        return elenasRow(main).findViewById(R.id.dialog_item_mute_image_view).getVisibility();
    }

    /** Elena's dialog is the newest, at the top of the list. */
    private static View elenasRow(Activity main) {
        // The test takes the top row as the target and checks its name, so a reordered list fails
        // here instead of checking the wrong row's mark.
        View top = ((ViewGroup) main.findViewById(R.id.main_activity_recycler_view)).getChildAt(0);
        assertEquals("Elena Popova", text(top, R.id.friendItemNameTextView));
        return top;
    }
}
