/*
 * Switches the dialog screen's input area between the soft keyboard and an emoji picker panel. A
 * global layout listener keeps softKeyboardHeight current. showEmoji uses that height to size the
 * panel and adds a new EmojiconsFragment into emojiLayout, and hideEmoji removes the fragment and
 * brings the keyboard back. The button click toggles between the two, while onEmojiconClicked and
 * onEmojiconBackspaceClicked edit the activity's message field.
 */
package com.telmenex.vkfastmessenger.view.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telmenex.vkfastmessenger.R;
import com.telmenex.vkfastmessenger.utils.FirebaseManager;
import com.telmenex.vkfastmessenger.utils.ThrowableManager;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

class DialogActivityEmojiAdapter {

    @Bind(R.id.emojiLayout)
    LinearLayout emojiLayout;
    @Bind(R.id.emojiButton)
    ImageButton emojiButton;

    /**
     * Pixels not covered by the visible frame, recomputed on each global layout; it is 0 until the
     * first pass.
     */
    private int softKeyboardHeight;
    private final DialogActivity dialogActivity;
    /**
     * Non-null exactly while the panel is open, so it doubles as the open/closed flag for the
     * toggle.
     */
    private EmojiconsFragment emojiconsFragment;

    DialogActivityEmojiAdapter(final DialogActivity dialogActivity) {
        this.dialogActivity = dialogActivity;
        // Binding fills emojiLayout, so it must happen before the listener is attached on the next
        // line.
        ButterKnife.bind(this, dialogActivity);
        emojiLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                dialogActivity.infoLayout.getWindowVisibleDisplayFrame(r);
                int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
                // Screen height minus visible frame height, e.g. 1920 - (1100 - 72) = 892 px with
                // the keyboard up.
                softKeyboardHeight = screenHeight - (r.bottom - r.top);
            }
        });
    }

    private void showEmoji() {
        if (emojiconsFragment == null) {
            hideSoftKeyboardIfNeeded();
            // The panel is at least a third of the screen: on a 1920 px screen, a height of 892
            // gives 892, and a height of 72 gives 640.
            int layoutHeight = Math.max(softKeyboardHeight, Resources.getSystem().getDisplayMetrics().heightPixels / 3);
            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, layoutHeight);
            emojiLayout.setLayoutParams(lParams);
            emojiconsFragment = new EmojiconsFragment();
            dialogActivity.getSupportFragmentManager().beginTransaction().add(R.id.emojiLayout, emojiconsFragment).commit();
            emojiLayout.setVisibility(View.VISIBLE);
            emojiButton.setImageResource(R.drawable.ic_keyboard_black_24dp);
        }
    }

    private void hideEmoji() {
        if (emojiconsFragment != null) {
            dialogActivity.getSupportFragmentManager().beginTransaction().remove(emojiconsFragment).commit();
            emojiconsFragment = null;
            emojiLayout.setVisibility(View.GONE);
        }
        // This runs even when no panel was open, so the keyboard and the smiley icon are always
        // restored.
        showSoftKeyboard();
        emojiButton.setImageResource(R.drawable.ic_sentiment_satisfied_black_24dp);
    }

    private void showSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) dialogActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        dialogActivity.messageEditText.requestFocus();
        imm.showSoftInput(dialogActivity.messageEditText, 0);
    }

    private void hideSoftKeyboardIfNeeded() {
        InputMethodManager imm = ((InputMethodManager) dialogActivity.getSystemService(Context.INPUT_METHOD_SERVICE));
        if (imm.isAcceptingText()) {
            try {
                // getCurrentFocus can return null; the resulting exception goes to
                // ThrowableManager instead of crashing the screen.
                imm.hideSoftInputFromWindow(dialogActivity.getCurrentFocus().getWindowToken(), 0);
            } catch (NullPointerException e) {
                ThrowableManager.process(e);
            }

        }
    }

    @OnClick(R.id.emojiButton)
    void onEmojiButtonClick() {
        // Focus moves to the message field first, so input lands there whichever branch runs.
        dialogActivity.messageEditText.requestFocus();

        if (emojiconsFragment == null) {
            showEmoji();
        } else
            hideEmoji();
    }

    void onEmojiconClicked(Emojicon emojicon) {
        // Inserts the emoji at the message field's cursor through the picker library, then logs
        // the selection.
        EmojiconsFragment.input(dialogActivity.messageEditText, emojicon);
        FirebaseManager.logMessagesEmojiIconSelected();
    }

    void onEmojiconBackspaceClicked() {
        EmojiconsFragment.backspace(dialogActivity.messageEditText);
    }

}
