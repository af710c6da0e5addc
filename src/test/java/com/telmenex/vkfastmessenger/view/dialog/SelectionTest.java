/*
 * Tests message selection on the dialog screen. Tapping message cards toggles their selection, and
 * while any card is selected a second toolbar replaces the normal one; its buttons cancel, reply,
 * forward or delete. Each test opens a dialog with SendMessageTest's helpers, taps through tap
 * (which idles the main looper first, so every click is handled), and then checks both the views
 * and the server's history read back through vkApi and last. Row positions count from the newest
 * message, which is 0.
 */
package com.telmenex.vkfastmessenger.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.telmenex.vkfastmessenger.AppTestBase;
import com.telmenex.vkfastmessenger.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static com.telmenex.vkfastmessenger.view.dialog.SendMessageTest.body;
import static com.telmenex.vkfastmessenger.view.dialog.SendMessageTest.last;
import static com.telmenex.vkfastmessenger.view.dialog.SendMessageTest.newest;
import static com.telmenex.vkfastmessenger.view.dialog.SendMessageTest.openDialog;
import static com.telmenex.vkfastmessenger.view.dialog.SendMessageTest.openRow;
import static com.telmenex.vkfastmessenger.view.dialog.SendMessageTest.row;
import static com.telmenex.vkfastmessenger.view.dialog.SendMessageTest.tap;
import static com.telmenex.vkfastmessenger.view.dialog.SendMessageTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: select messages, then reply, forward them to another dialog, delete them after confirming, or cancel. */
public class SelectionTest extends AppTestBase {

    @Test
    public void tappingCardsSelectsThemAndCancelClearsTheSelection() throws Exception {
        DialogActivity dialog = openDialog(startMainSignedIn(), "Weekend trip");

        // Row 0 is tapped twice, so it ends up deselected. Only row 1 stays selected, which keeps
        // the selection toolbar up and gives the two cards different backgrounds.
        tap(row(dialog, 0));
        tap(row(dialog, 1));
        tap(row(dialog, 0));
        idleMainLooper();
        assertEquals(View.GONE, dialog.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.activity_dialog_special_toolbar).getVisibility());
        // The colours are compared as resolved ints, because background reads the card's
        // ColorDrawable colour and a resource id would never match it.
        assertEquals(color(dialog, R.color.vk_clear), background(row(dialog, 0)));
        assertEquals(color(dialog, R.color.message_selected), background(row(dialog, 1)));

        tap(dialog.findViewById(R.id.dialogMessagesHeaderButtonCancel));
        idleMainLooper();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.activity_dialog_special_toolbar).getVisibility());
        assertEquals(color(dialog, R.color.vk_clear), background(row(dialog, 1)));
    }

    @Test
    public void replyAttachesEachSelectedMessageOnceAndSendsThemForwardedIntoTheChat() throws Exception {
        final DialogActivity dialog = openDialog(startMainSignedIn(), "Weekend trip");
        ViewGroup chips = (ViewGroup) dialog.findViewById(R.id.dialogContentAttachmentLayout);

        // Rows 0 and 1 are replied to, then row 1 is selected and replied to again. That second
        // reply adds no duplicate, so the strip holds 2 chips, not 3.
        tap(row(dialog, 0));
        tap(row(dialog, 1));
        tap(dialog.findViewById(R.id.dialogMessagesHeaderReplyButton));
        tap(row(dialog, 1));
        tap(dialog.findViewById(R.id.dialogMessagesHeaderReplyButton));
        idleMainLooper();
        assertEquals(2, chips.getChildCount());
        assertEquals(View.GONE, dialog.findViewById(R.id.activity_dialog_special_toolbar).getVisibility());

        type(dialog, "Agreed");
        tap(dialog.findViewById(R.id.sendButton));
        newest(dialog, "Agreed");

        // Once the message is sent, the chips are cleared. The chat's newest message on the server
        // carries both selected texts in fwd_messages.
        assertEquals(0, chips.getChildCount());
        JSONObject last = last("peer_id=" + CHAT_PEER_ID);
        assertEquals("Agreed", last.getString("body"));
        JSONArray forwarded = last.getJSONArray("fwd_messages");
        assertEquals(2, forwarded.length());
        assertTrue(forwarded.toString().contains("Who is taking the tent?"));
        assertTrue(forwarded.toString().contains("I can take it"));
    }

    @Test
    public void forwardOpensThePickedDialogWithTheSelectedMessagesToSend() throws Exception {
        DialogActivity dialog = openDialog(startMainSignedIn(), "Maria Ivanova");

        tap(row(dialog, 0));
        tap(dialog.findViewById(R.id.dialogMessagesHeaderForwardButton));
        Dialog forward = ShadowDialog.getLatestDialog();
        assertTrue(forward.isShowing());
        // openRow searches the forward dialog's own list, not the main list, and starts the
        // DialogActivity that the source dialog then asks for.
        final DialogActivity target = openRow(dialog, (RecyclerView) forward.findViewById(R.id.forward_dialog_layout_recycler_view), "Dmitry Volkov");

        assertFalse(forward.isShowing());
        assertEquals(View.GONE, dialog.findViewById(R.id.activity_dialog_special_toolbar).getVisibility());
        // The source screen finishes its part with RESULT_OK, and the target screen opens with the
        // forwarded message already attached as one chip.
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertEquals(1, ((ViewGroup) target.findViewById(R.id.dialogContentAttachmentLayout)).getChildCount());
        tap(target.findViewById(R.id.sendButton));
        // The chips empty only when the send completes, so this wait makes sure the server already
        // holds the message read below.
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ViewGroup) target.findViewById(R.id.dialogContentAttachmentLayout)).getChildCount() == 0;
            }
        });

        JSONObject last = last("user_id=104");
        assertEquals(1, last.getInt("out"));
        assertEquals("The weather for the weekend", last.getJSONArray("fwd_messages").getJSONObject(0).getString("body"));
    }

    @Test
    public void deleteRemovesTheSelectedMessagesAfterConfirming() throws Exception {
        final DialogActivity dialog = openDialog(startMainSignedIn(), "Weekend trip");

        tap(row(dialog, 0));
        tap(dialog.findViewById(R.id.dialogMessagesHeaderDeleteButton));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        newest(dialog, "Who is taking the tent?");

        assertEquals(View.GONE, dialog.findViewById(R.id.activity_dialog_special_toolbar).getVisibility());
        JSONObject history = vkApi("messages.getHistory", "peer_id=" + CHAT_PEER_ID).getJSONObject("response");
        // One of the chat's four messages is deleted, leaving a count of 3, with message 11 now
        // first among the newest items.
        assertEquals(3, history.getInt("count"));
        assertEquals(11, history.getJSONArray("items").getJSONObject(0).getInt("id"));
    }

    @Test
    public void deleteDeclinedOrOfflineDeletesNothing() throws Exception {
        DialogActivity dialog = openDialog(startMainSignedIn(), "Weekend trip");

        tap(row(dialog, 0));
        tap(dialog.findViewById(R.id.dialogMessagesHeaderDeleteButton));
        Dialog asked = ShadowDialog.getLatestDialog();
        ((AlertDialog) asked).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf((ConnectivityManager) dialog.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(dialog.findViewById(R.id.dialogMessagesHeaderDeleteButton));
        // runFor gives any stray deletion time to reach the server before the counts are read.
        runFor(300);

        assertSame(asked, ShadowDialog.getLatestDialog());
        assertEquals(dialog.getString(R.string.error_no_internet), ShadowToast.getTextOfLatestToast());
        assertEquals("I can take it", body(dialog, 0));
        // The selection survives both refusals: the toolbar is still shown, and the server still
        // counts 4 messages.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.activity_dialog_special_toolbar).getVisibility());
        assertEquals(4, vkApi("messages.getHistory", "peer_id=" + CHAT_PEER_ID).getJSONObject("response").getInt("count"));
    }

    private static int color(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }

    private static int background(View view) {
        // The cast holds because selected and cleared cards both get a plain colour background.
        return ((ColorDrawable) view.getBackground()).getColor();
    }
}
