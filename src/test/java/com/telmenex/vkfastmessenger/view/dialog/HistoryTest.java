/*
 * Checks the message history of dialogs opened from the main list, through the RecyclerView and
 * its DialogListAdapter. It covers rows, read marks, the read state kept by the test VK server and
 * the result the dialog returns. It also covers chat service rows, paging of older messages, and
 * the order of the adapter's insert and remove notices. pagedDialog seeds thirty-five messages so
 * that a second page exists. loadOlder scrolls to the top row until the older page has filled the
 * list.
 */
package com.telmenex.vkfastmessenger.view.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telmenex.vkfastmessenger.AppTestBase;
import com.telmenex.vkfastmessenger.R;
import com.telmenex.vkfastmessenger.dto.DialogDTO;
import com.telmenex.vkfastmessenger.dto.MessageDTO;
import com.telmenex.vkfastmessenger.dto.UserDTO;
import com.telmenex.vkfastmessenger.presenter.dialog.IDialogPresenterForMediator;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.concurrent.Callable;

import static com.telmenex.vkfastmessenger.view.dialog.SendMessageTest.openDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

/**
 * Job 3: a dialog opened from the list shows its history (newest at the bottom, VK's read marks),
 * marks its incoming messages read on VK's side, shows chat service messages, and pages back.
 */
public class HistoryTest extends AppTestBase {

    /** The row of a history position (0 is the newest, at the bottom), scrolled into view. */
    public static View row(DialogActivity dialog, int position) {
        RecyclerView list = (RecyclerView) dialog.findViewById(R.id.dialogMessagesRecyclerView);
        list.scrollToPosition(position);
        // Scrolling alone does not lay the holder out; idling the main looper does. Without it,
        // findViewHolderForAdapterPosition can return null for a position that was offscreen.
        idleMainLooper();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static int count(DialogActivity dialog) {
        // Counts adapter items, which can include one row that is not a message (see the count of
        // 31 below).
        return ((RecyclerView) dialog.findViewById(R.id.dialogMessagesRecyclerView)).getAdapter().getItemCount();
    }

    static boolean readMark(View row) {
        return row.findViewById(R.id.dialogMessageDoneImageView).getVisibility() == View.VISIBLE;
    }

    @Test
    public void openedDialogShowsItsHistoryAndMarksIncomingMessagesReadOnVk() throws Exception {
        final DialogActivity dialog = openDialog(startMainSignedIn(), "Maria Ivanova");

        assertEquals("Maria Ivanova", text(dialog.getWindow().getDecorView(), R.id.toolbar_title_text_view));
        assertEquals("online", text(dialog.getWindow().getDecorView(), R.id.toolbar_online_status_text_view));
        // Maria's dialog has four rows, and the three newest are checked by their text.
        assertEquals(4, count(dialog));
        assertEquals("The weather for the weekend", text(row(dialog, 0), R.id.dialogMessageBodyTextView));
        assertEquals("Look at this view", text(row(dialog, 1), R.id.dialogMessageBodyTextView));
        assertEquals("Yes, of course", text(row(dialog, 2), R.id.dialogMessageBodyTextView));
        // Positions 1 and 2 are already read on VK's side, so they show the mark at once.
        assertTrue(readMark(row(dialog, 1)));
        assertTrue(readMark(row(dialog, 2)));

        // the unread incoming message gets its mark once VK has been told it is read
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return readMark(row(dialog, 0));
            }
        });
        // Asks the test server for the newest message of peer 101. Message 14 now has read_state
        // 1, which shows the read was sent to VK and not only drawn.
        JSONArray items = vkApi("messages.getHistory", "peer_id=101&count=1").getJSONObject("response").getJSONArray("items");
        assertEquals(14, items.getJSONObject(0).getInt("id"));
        assertEquals(1, items.getJSONObject(0).getInt("read_state"));
        // The dialog sets RESULT_OK and returns its DialogDTO marked read, for the screen that
        // opened it.
        Intent result = shadowOf(dialog).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertTrue(((DialogDTO) result.getSerializableExtra("dialogDTO")).isRead());
    }

    @Test
    public void ownMessageNotYetReadOnVkHasNoReadMark() throws Exception {
        View own = row(openDialog(startMainSignedIn(), "Dmitry Volkov"), 0);

        assertEquals("See you tomorrow at nine", text(own, R.id.dialogMessageBodyTextView));
        // Dmitry's newest message is the user's own and is still unread on VK, so it has no mark.
        assertFalse(readMark(own));
    }

    @Test
    public void chatShowsServiceMessagesWithTheirUsersAndForwards() throws Exception {
        DialogActivity dialog = openDialog(startMainSignedIn(), "Weekend trip");

        // A chat has no online status, so that toolbar text is hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.toolbar_online_status_text_view).getVisibility());
        View forward = row(dialog, 0);
        assertEquals("I can take it", text(forward, R.id.dialogMessageBodyTextView));
        assertEquals("Who is taking the tent?", text(forward, R.id.forwardedMessageBodyTextView));
        assertEquals("Maria Ivanova", text(forward, R.id.forwardedMessageUserNameTextView));
        // A service row splits into top, middle and bottom texts: who acted, the action, and its
        // object, which is a user or the chat title in quotes.
        View invite = row(dialog, 2);
        assertEquals("Ivan Sokolov", text(invite, R.id.dialogMessageSystemTopTextView));
        assertEquals("invited", text(invite, R.id.dialogMessageSystemMiddleTextView));
        assertEquals("Olga Kuznetsova", text(invite, R.id.dialogMessageSystemBottomTextView));
        View created = row(dialog, 3);
        assertEquals("created the chat", text(created, R.id.dialogMessageSystemMiddleTextView));
        assertEquals("\"Weekend trip\"", text(created, R.id.dialogMessageSystemBottomTextView));
    }

    @Test
    public void theProgressRowIsAnnouncedBeforeItCanBeRemoved() throws Exception {
        DialogActivity dialog = openDialog(startMainSignedIn(), "Maria Ivanova");
        final DialogListAdapter adapter = (DialogListAdapter) ((RecyclerView) dialog.findViewById(R.id.dialogMessagesRecyclerView)).getAdapter();
        // announced starts at the current count and moves with each insert and remove notice. It
        // is an array so the anonymous observer can change it.
        final int[] announced = {adapter.getItemCount()};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                announced[0] += count;
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                // A removal notice for a position the observer was never told about means the
                // removal was announced before its insert.
                assertTrue("removed row " + start + " of " + announced[0], start < announced[0]);
                announced[0] -= count;
            }
        });

        // shown and taken away again in one pass of the main loop, as when a message comes with it
        adapter.showBottomProgressItem();
        adapter.removeProgressItem();
        idleMainLooper();
        // Once the loop has run, the count the notices add up to must equal the adapter's real
        // count.
        assertEquals(adapter.getItemCount(), announced[0]);
    }

    /** Anna's dialog with 35 messages, opened at its first page of 30. */
    private static DialogActivity pagedDialog() throws Exception {
        for (int i = 1; i <= 35; i++) {
            // Each send posts to user 105 through the test VK API, so Message 35 ends up newest.
            vkApi("messages.send", "user_id=105&message=Message+" + i);
        }
        return openDialog(startMainSignedIn(), "Anna Morozova");
    }

    /** Keeps scrolling up to the oldest row until the older page has come. */
    private static void loadOlder(DialogActivity dialog, int atLeast) throws Exception {
        RecyclerView list = (RecyclerView) dialog.findViewById(R.id.dialogMessagesRecyclerView);
        // Scrolls again on each pass, because reaching the oldest row is what asks for the next
        // page.
        runUntil(() -> {
            list.scrollToPosition(count(dialog) - 1);
            return count(dialog) >= atLeast;
        });
        // Gives the main loop another half second before the caller reads the count.
        runFor(500);
    }

    @Test
    public void olderHistoryLoadsInPagesOfThirtyWhenScrolledUp() throws Exception {
        final DialogActivity dialog = pagedDialog();
        // The first page runs from Message 35 at position 0 down to Message 6 at position 29. One
        // more row sits at position 30, giving 31.
        assertEquals(31, count(dialog));
        assertEquals("Message 35", text(row(dialog, 0), R.id.dialogMessageBodyTextView));
        assertEquals("Message 6", text(row(dialog, 29), R.id.dialogMessageBodyTextView));

        // Bringing position 30 into view asks for the older page.
        row(dialog, 30);
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count(dialog) == 35;
            }
        });

        // The five older messages take positions 30 to 34 and the extra row is gone, making 35 in
        // all.
        assertEquals("Message 1", text(row(dialog, 34), R.id.dialogMessageBodyTextView));
        assertEquals(35, count(dialog));
    }

    @Test
    public void aNewMessageInTheOpenDialogKeepsTheOlderPageInStep() throws Exception {
        DialogActivity dialog = pagedDialog();
        MessageDTO arrived = new MessageDTO();
        // vk.receive stores an incoming message from user 105 on the test server and returns its
        // id. The DTO is then handed to the presenter as if polling had found it.
        arrived.setId(vk.receive(105, "Just now"));
        arrived.setHistoryId(105);
        arrived.setBody("Just now");
        arrived.setDate(new Date());
        arrived.setUser(new UserDTO());
        ((IDialogPresenterForMediator) dialog.getPresenter()).newMessageArrived(arrived);
        // With one more message on the server, the older page must start one further back. 36 rows
        // ending at Message 1 shows that no message is repeated or skipped.
        loadOlder(dialog, 36);
        assertEquals(36, count(dialog));
        assertEquals("Message 1", text(row(dialog, 35), R.id.dialogMessageBodyTextView));
    }

    @Test
    public void deletingInTheOpenDialogKeepsTheOlderPageInStep() throws Exception {
        DialogActivity dialog = pagedDialog();
        // Selects the newest row, asks to delete it and confirms the alert dialog.
        SendMessageTest.tap(row(dialog, 0));
        SendMessageTest.tap(dialog.findViewById(R.id.dialogMessagesHeaderDeleteButton));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SendMessageTest.newest(dialog, "Message 34");
        // With one message gone, the older page must start one place nearer. That gives 34 rows,
        // with no message repeated or lost.
        loadOlder(dialog, 33);
        assertEquals(34, count(dialog));
    }
}
