/*
 * Drives the message field of Dmitry's dialog. A long press opens a menu in which choose picks
 * copy or paste; results are checked against the system ClipboardManager and the latest toast. The
 * emoji button toggles a panel whose grid cells insert emoji and whose Button deletes one. The
 * helpers type, choose, find and tap come from SendMessageTest, and field reads the field's
 * current text.
 */
package com.telmenex.vkfastmessenger.view.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.telmenex.vkfastmessenger.AppTestBase;
import com.telmenex.vkfastmessenger.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static com.telmenex.vkfastmessenger.view.dialog.SendMessageTest.choose;
import static com.telmenex.vkfastmessenger.view.dialog.SendMessageTest.find;
import static com.telmenex.vkfastmessenger.view.dialog.SendMessageTest.openDialog;
import static com.telmenex.vkfastmessenger.view.dialog.SendMessageTest.tap;
import static com.telmenex.vkfastmessenger.view.dialog.SendMessageTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 7: copy and paste in the message field, and the emoji panel. */
public class ComposeTest extends AppTestBase {

    @Test
    public void copyPutsTheTrimmedTextOnTheClipboardAndPasteReplacesTheField() throws Exception {
        DialogActivity dialog = openDialog(startMainSignedIn(), "Dmitry Volkov");
        ClipboardManager clipboard = (ClipboardManager) dialog.getSystemService(Context.CLIPBOARD_SERVICE);

        // Leading and trailing spaces are typed so that the copy can be seen to trim them.
        type(dialog, "  See you at nine  ");
        dialog.findViewById(R.id.messageEditText).performLongClick();
        choose(dialog, R.string.menu_send_copy);
        assertEquals("See you at nine", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(dialog.getString(R.string.toast_text_was_copied), ShadowToast.getTextOfLatestToast());

        // The field already holds other text before the paste, so the result shows that paste
        // replaces the text rather than appending to it.
        type(dialog, "draft");
        dialog.findViewById(R.id.messageEditText).performLongClick();
        choose(dialog, R.string.menu_send_paste);
        assertEquals("See you at nine", field(dialog));
    }

    @Test
    public void blankTextIsNotCopiedAndAClipThatIsNoPlainTextPastesNothing() throws Exception {
        DialogActivity dialog = openDialog(startMainSignedIn(), "Dmitry Volkov");
        ClipboardManager clipboard = (ClipboardManager) dialog.getSystemService(Context.CLIPBOARD_SERVICE);
        // An HTML clip is set first. It must survive the blank copy, and it is what the later
        // paste meets.
        clipboard.setPrimaryClip(ClipData.newHtmlText("page", "Bold", "<b>Bold</b>"));

        type(dialog, "   ");
        dialog.findViewById(R.id.messageEditText).performLongClick();
        choose(dialog, R.string.menu_send_copy);
        assertEquals("Bold", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // No toast is shown at all, so a blank copy is silent.
        assertEquals(0, ShadowToast.shownToastCount());

        type(dialog, "draft");
        dialog.findViewById(R.id.messageEditText).performLongClick();
        choose(dialog, R.string.menu_send_paste);
        // The draft is gone, so pasting a clip without plain text still empties the field.
        assertEquals("", field(dialog));
    }

    @Test
    public void anEmojiTappedInThePanelLandsInTheFieldAndBackspaceRemovesIt() throws Exception {
        DialogActivity dialog = openDialog(startMainSignedIn(), "Dmitry Volkov");
        View panel = dialog.findViewById(R.id.emojiLayout);
        type(dialog, "Hi ");

        tap(dialog.findViewById(R.id.emojiButton));
        // runFor lets the panel finish showing before its visibility is read.
        runFor(300);
        assertEquals(View.VISIBLE, panel.getVisibility());
        GridView grid = (GridView) find(panel, GridView.class);
        // The grid's first cell, whose text is the emoji it inserts.
        TextView emoji = (TextView) grid.getChildAt(0);
        String smile = emoji.getText().toString();
        assertFalse(smile.isEmpty());

        emoji.performClick();
        assertEquals("Hi " + smile, field(dialog));
        // The panel's Button removes the whole emoji, however many chars it takes up, leaving "Hi
        // ".
        find(panel, Button.class).performClick();
        assertEquals("Hi ", field(dialog));

        tap(dialog.findViewById(R.id.emojiButton));
        idleMainLooper();
        assertEquals(View.GONE, panel.getVisibility());
        // Closing the panel hands focus back to the message field.
        assertTrue(dialog.findViewById(R.id.messageEditText).hasFocus());
    }

    private static String field(DialogActivity dialog) {
        return ((TextView) dialog.findViewById(R.id.messageEditText)).getText().toString();
    }
}
