/*
 * Connects the forward dialog's list and its full-screen progress bar to the dialog's fields,
 * after the base dialog has bound its own views, and clears both again on unbind. The lookups are
 * optional, which matches the @Nullable marks on the two fields.
 */
package com.telmenex.vkfastmessenger.view.dialog.forward;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.telmenex.vkfastmessenger.R;
import com.telmenex.vkfastmessenger.view.settings.BaseDialog$$ViewBinder;

public class ForwardDialog$$ViewBinder<T extends com.telmenex.vkfastmessenger.view.dialog.forward.ForwardDialog> extends BaseDialog$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The base binder runs first, so the inherited fields are set before the forward dialog's own
    // views are bound.
    super.bind(finder, target, source);

    View view;
    view = finder.findOptionalView(source, R.id.forward_dialog_layout_recycler_view, null);
    target.recyclerView = finder.castView(view, R.id.forward_dialog_layout_recycler_view, "field 'recyclerView'");
    view = finder.findOptionalView(source, R.id.full_progress_bar, null);
    target.fullProgressBar = finder.castView(view, R.id.full_progress_bar, "field 'fullProgressBar'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.recyclerView = null;
    target.fullProgressBar = null;
  }
}
