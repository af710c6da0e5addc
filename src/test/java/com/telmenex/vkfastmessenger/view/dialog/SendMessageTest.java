package com.telmenex.vkfastmessenger.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.telmenex.vkfastmessenger.AppTestBase;
import com.telmenex.vkfastmessenger.R;
import com.telmenex.vkfastmessenger.view.main.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 4: send a text message; it comes back in the next history load, in the dialog list and on
 * VK's side. Then the rules it rests on: a blank text or no network sends nothing, a send error is
 * shown and sending is enabled again. (Sending into a chat, by its chat_id, is in SelectionTest.)
 */
public class SendMessageTest extends AppTestBase {

    @Test
    public void sentTextComesBackInTheHistoryTheDialogListAndOnVk() throws Exception {
        ActivityController<MainActivity> main = startMain();
        final DialogActivity dialog = openDialog(main.get(), "Dmitry Volkov");

        type(dialog, "  Nice to see you  ");
        tap(dialog.findViewById(R.id.sendButton));
        assertFalse(dialog.findViewById(R.id.sendLayout).isEnabled());
        // a disabled layout leaves its children enabled: the button itself takes no second tap
        assertFalse(dialog.findViewById(R.id.sendButton).isEnabled());
        assertEquals(dialog.getString(R.string.dialog_message_info_sending_message), text(dialog.findViewById(R.id.infoLayout), R.id.infoTextView));
        newest(dialog, "Nice to see you");

        assertEquals("See you tomorrow at nine", body(dialog, 1));
        assertEquals("", text(dialog.getWindow().getDecorView(), R.id.messageEditText));
        assertTrue(dialog.findViewById(R.id.sendLayout).isEnabled());
        assertTrue(dialog.findViewById(R.id.sendButton).isEnabled());
        assertEquals("Nice to see you", last("user_id=104").getString("body"));
        assertEquals(1, last("user_id=104").getInt("out"));

        backTo(main, dialog);
        View top = ((RecyclerView) main.get().findViewById(R.id.main_activity_recycler_view)).getChildAt(0);
        assertEquals("Dmitry Volkov", text(top, R.id.friendItemNameTextView));
        assertEquals("Nice to see you", text(top, R.id.lastMessageDialogItemTextView));
    }

    @Test
    public void aBlankTextOrNoNetworkSendsNothing() throws Exception {
        DialogActivity dialog = openDialog(startMainSignedIn(), "Dmitry Volkov");

        type(dialog, "   ");
        tap(dialog.findViewById(R.id.sendButton));
        assertTrue(dialog.findViewById(R.id.sendLayout).isEnabled());
        assertEquals(View.GONE, dialog.findViewById(R.id.infoLayout).getVisibility());

        shadowOf((ConnectivityManager) dialog.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        type(dialog, "Hello");
        tap(dialog.findViewById(R.id.sendButton));
        idleMainLooper();

        assertEquals(dialog.getString(R.string.error_no_internet), ShadowToast.getTextOfLatestToast());
        assertEquals(dialog.getString(R.string.error_no_internet), text(dialog.findViewById(R.id.infoLayout), R.id.infoTextView));
        assertEquals("Hello", text(dialog.getWindow().getDecorView(), R.id.messageEditText));
        assertEquals(1, vkApi("messages.getHistory", "user_id=104").getJSONObject("response").getInt("count"));
    }

    @Test
    public void aSendErrorIsShownAndSendingIsEnabledAgain() throws Exception {
        final DialogActivity dialog = openDialog(startMainSignedIn(), "Dmitry Volkov");
        tap(row(dialog, 0));
        tap(dialog.findViewById(R.id.dialogMessagesHeaderReplyButton));
        // The replied message is deleted from another device before the reply goes out.
        vkApi("messages.delete", "message_ids=8");

        tap(dialog.findViewById(R.id.sendButton));
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dialog.findViewById(R.id.sendLayout).isEnabled();
            }
        });

        assertEquals(dialog.getString(R.string.dialog_message_info_error_sending_message), text(dialog.findViewById(R.id.infoLayout), R.id.infoTextView));
        assertEquals(1, ((ViewGroup) dialog.findViewById(R.id.dialogContentAttachmentLayout)).getChildCount());
        assertEquals(0, vkApi("messages.getHistory", "user_id=104").getJSONObject("response").getInt("count"));
    }

    /** The main screen signed in, with its controller. */
    static ActivityController<MainActivity> startMain() {
        signedInBefore();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Taps the dialog titled so in the list and starts the DialogActivity it asks for; waits for the history. */
    public static DialogActivity openDialog(Activity main, String title) throws Exception {
        return openRow(main, (RecyclerView) main.findViewById(R.id.main_activity_recycler_view), title);
    }

    /** Taps the row titled so in a list of dialogs; starts the DialogActivity that `from` then asks for. */
    static DialogActivity openRow(Activity from, final RecyclerView list, final String title) throws Exception {
        final View[] row = new View[1];
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < list.getChildCount(); i++) {
                    View child = list.getChildAt(i);
                    if (child.findViewById(R.id.friendItemNameTextView) != null && title.equals(text(child, R.id.friendItemNameTextView))) {
                        row[0] = child;
                    }
                }
                if (row[0] == null) {
                    // A user scrolls down to a row further down the list.
                    list.scrollBy(0, list.getHeight() / 2);
                }
                return row[0] != null;
            }
        });
        // The ripple passes its click listener on to its child, which a tap ends up clicking.
        ((ViewGroup) row[0].findViewById(R.id.dialog_item_ripple)).getChildAt(0).performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(from).getNextStartedActivityForResult();
        return startDialog(forResult != null ? forResult.intent : shadowOf(from).getNextStartedActivity());
    }

    /** Starts the DialogActivity for an intent as Android delivers it (through a Parcel); waits for the history. */
    static DialogActivity startDialog(Intent intent) throws Exception {
        final DialogActivity dialog = start(DialogActivity.class, delivered(intent));
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dialog.findViewById(R.id.full_progress_bar).getVisibility() == View.GONE && row(dialog, 0) != null;
            }
        });
        return dialog;
    }

    /** Finishes the dialog and hands its result back to the main screen, which then resumes. */
    static void backTo(ActivityController<MainActivity> main, DialogActivity dialog) throws Exception {
        dialog.finish();
        main.pause();
        Intent result = shadowOf(dialog).getResultIntent();
        shadowOf(main.get()).receiveResult(new Intent(main.get(), DialogActivity.class),
                shadowOf(dialog).getResultCode(), result == null ? null : delivered(result));
        main.resume();
        runFor(300);
    }

    static Intent delivered(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        copy.setExtrasClassLoader(DialogActivity.class.getClassLoader());
        parcel.recycle();
        return copy;
    }

    /** A tap some time after the one before: ButterKnife ignores clicks until the main looper has run. */
    static void tap(View view) {
        idleMainLooper();
        view.performClick();
    }

    /** Types the text into the empty message field: the cursor ends up after it. */
    static void type(DialogActivity dialog, String text) {
        EditText field = (EditText) dialog.findViewById(R.id.messageEditText);
        field.setText(text);
        field.setSelection(text.length());
    }

    /** The message card at an adapter position (0 is the newest), or null. */
    static View row(DialogActivity dialog, int position) {
        RecyclerView.ViewHolder holder = ((RecyclerView) dialog.findViewById(R.id.dialogMessagesRecyclerView))
                .findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    static String body(DialogActivity dialog, int position) {
        View row = row(dialog, position);
        return row == null || row.findViewById(R.id.dialogMessageBodyTextView) == null ? null : text(row, R.id.dialogMessageBodyTextView);
    }

    /** Waits until the newest card of the dialog shows the text. */
    static void newest(final DialogActivity dialog, final String text) throws Exception {
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(body(dialog, 0));
            }
        });
    }

    /** The newest message of a dialog on VK's side. */
    static JSONObject last(String peer) throws Exception {
        return vkApi("messages.getHistory", peer + "&count=1").getJSONObject("response").getJSONArray("items").getJSONObject(0);
    }

    /** Taps the item with the given title in the popup menu that is showing. */
    static void choose(Context context, int title) {
        ListView list = (ListView) find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        int i = 0;
        while (!context.getString(title).equals(String.valueOf(((MenuItem) list.getAdapter().getItem(i)).getTitle()))) {
            i++;
        }
        list.performItemClick(null, i, i);
    }

    static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
