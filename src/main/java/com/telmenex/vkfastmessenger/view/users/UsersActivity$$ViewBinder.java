/*
 * Looks up the four views of the users screen layout by id and stores them in the activity's
 * fields, then nulls those fields again on unbind.
 */
package com.telmenex.vkfastmessenger.view.users;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.telmenex.vkfastmessenger.R;

public class UsersActivity$$ViewBinder<T extends UsersActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required, so a layout lacking one of these ids throws with the quoted field
   * name in the message, and castView then fits the view to the field's type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar_title_text_view, "field 'toolbarTitleTextView'");
    target.toolbarTitleTextView = finder.castView(view, R.id.toolbar_title_text_view, "field 'toolbarTitleTextView'");
    view = finder.findRequiredView(source, R.id.activity_users_search_view, "field 'searchView'");
    target.searchView = finder.castView(view, R.id.activity_users_search_view, "field 'searchView'");
    view = finder.findRequiredView(source, R.id.users_activity_recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.users_activity_recycler_view, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.full_progress_bar, "field 'fullProgressBar'");
    target.fullProgressBar = finder.castView(view, R.id.full_progress_bar, "field 'fullProgressBar'");
  }

  /**
   * Clears the references so the activity no longer holds its views after unbinding.
   */
  @Override public void unbind(T target) {
    target.toolbarTitleTextView = null;
    target.searchView = null;
    target.recyclerView = null;
    target.fullProgressBar = null;
  }
}
