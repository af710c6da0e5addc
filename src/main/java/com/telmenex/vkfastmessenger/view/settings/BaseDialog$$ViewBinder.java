/*
 * Binds BaseDialog's title text view and wires the header close button to onCloseButtonClick
 * through Butter Knife's debouncing listener, which ignores a click arriving right after another
 * one.
 */
package com.telmenex.vkfastmessenger.view.settings;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telmenex.vkfastmessenger.R;

// Generated code from Butter Knife. Do not modify!
public class BaseDialog$$ViewBinder<T extends BaseDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.base_dialog_layout_title_text_view, "field 'titleTextView'");
    target.titleTextView = finder.castView(view, R.id.base_dialog_layout_title_text_view, "field 'titleTextView'");
    view = finder.findRequiredView(source, R.id.base_dialog_header_close_button, "method 'onCloseButtonClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onCloseButtonClick();
        }
      });
  }

  /**
   * Only the title field is cleared; the click listener stays attached to the close button.
   */
  @Override public void unbind(T target) {
    target.titleTextView = null;
  }
}
