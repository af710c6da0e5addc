/*
 * Binds CustomBackgroundDialog's grid view after the base dialog's bindings. The lookup is
 * optional, so gridView can stay null, and the dialog checks for that before using it. unbind
 * clears the field after the parent's unbind.
 */
package com.telmenex.vkfastmessenger.view.settings;

import android.view.View;
import android.widget.GridView;

import butterknife.ButterKnife;

import com.telmenex.vkfastmessenger.R;

public class CustomBackgroundDialog$$ViewBinder<T extends CustomBackgroundDialog> extends BaseDialog$$ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findOptionalView(source, R.id.custom_background_dialog_content_grid_view, null);
    target.gridView = finder.castView(view, R.id.custom_background_dialog_content_grid_view, "field 'gridView'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.gridView = null;
  }
}
