/*
 * Connects a DialogActivityEmojiAdapter to its views. bind finds emojiLayout and emojiButton by id
 * in the source, failing if either is missing, and stores them in the target's fields. Clicks on
 * emojiButton go to onEmojiButtonClick. unbind nulls both fields.
 */
package com.telmenex.vkfastmessenger.view.dialog;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telmenex.vkfastmessenger.R;

public class DialogActivityEmojiAdapter$$ViewBinder<T extends DialogActivityEmojiAdapter> implements ButterKnife.ViewBinder<T> {

	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = (View) finder.findRequiredView(source, R.id.emojiLayout, "field 'emojiLayout'");
		target.emojiLayout = finder.castView(view, R.id.emojiLayout, "field 'emojiLayout'");
		view = (View) finder.findRequiredView(source, R.id.emojiButton, "field 'emojiButton' and method 'onEmojiButtonClick'");
		target.emojiButton = finder.castView(view, R.id.emojiButton, "field 'emojiButton'");
		// The debouncing listener lets one click through and ignores further clicks until the main
		// thread has run again.
		view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onEmojiButtonClick();
            }
        });
	}

	@Override
	public void unbind(T target) {
		// The click listener set in bind stays on the button; only the field references are
		// dropped.
		target.emojiLayout = null;
		target.emojiButton = null;
	}

}
