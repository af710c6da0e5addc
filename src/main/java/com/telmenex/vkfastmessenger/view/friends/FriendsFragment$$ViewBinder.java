/*
 * Connects a friends fragment's full progress bar, list and swipe-to-refresh layout, looked up in
 * the fragment's inflated view, to its fields, and nulls them on unbind. All three lookups are
 * required, so a view that is missing or has a different type fails the bind with an error naming
 * the field.
 */
package com.telmenex.vkfastmessenger.view.friends;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.telmenex.vkfastmessenger.R;

public class FriendsFragment$$ViewBinder<T extends com.telmenex.vkfastmessenger.view.friends.FriendsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {

    View view;
    view = finder.findRequiredView(source, R.id.full_progress_bar, "field 'fullProgressBar'");
    target.fullProgressBar = finder.castView(view, R.id.full_progress_bar, "field 'fullProgressBar'");
    view = finder.findRequiredView(source, R.id.fragment_friends_recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.fragment_friends_recycler_view, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.fragment_friends_activity_swipe_refresh_layout, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.fragment_friends_activity_swipe_refresh_layout, "field 'swipeRefreshLayout'");
  }

  @Override public void unbind(T target) {
    target.fullProgressBar = null;
    target.recyclerView = null;
    target.swipeRefreshLayout = null;
  }
}
