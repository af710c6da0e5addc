/*
 * Connects MainActivity's annotated fields and click handlers to the views of its layout for
 * ButterKnife. bind looks up each required view in source by resource id, casts it to the field's
 * type and stores it on the target. It then attaches a debounced click listener to five navigation
 * views, each forwarding to the matching nav*Click method. unbind nulls the seven stored view
 * fields; the click listeners stay attached because those five views are never stored.
 */
package com.telmenex.vkfastmessenger.view.main;

import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telmenex.vkfastmessenger.R;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The description strings such as "field 'toolbar'" only name the member in the exception that
   * findRequiredView or castView throws when a view is missing or has the wrong type, so bind
   * stops at the first absent id instead of leaving a field null.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.drawer_layout, "field 'drawerLayout'");
    target.drawerLayout = finder.castView(view, R.id.drawer_layout, "field 'drawerLayout'");
    view = finder.findRequiredView(source, R.id.nav_image_view, "field 'navImageView'");
    target.navImageView = finder.castView(view, R.id.nav_image_view, "field 'navImageView'");
    view = finder.findRequiredView(source, R.id.nav_title_text_view, "field 'navTitleTextView'");
    target.navTitleTextView = finder.castView(view, R.id.nav_title_text_view, "field 'navTitleTextView'");
    view = finder.findRequiredView(source, R.id.main_activity_recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.main_activity_recycler_view, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.full_progress_bar, "field 'fullProgressBar'");
    target.fullProgressBar = finder.castView(view, R.id.full_progress_bar, "field 'fullProgressBar'");
    view = finder.findRequiredView(source, R.id.main_activity_swipe_refresh_layout, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.main_activity_swipe_refresh_layout, "field 'swipeRefreshLayout'");
    // target is final so these anonymous listeners can call it; the view found here is only used
    // to attach the listener and is overwritten by the next lookup.
    view = finder.findRequiredView(source, R.id.nav_ripple_friends, "method 'navFriendsClick'");
    // DebouncingOnClickListener ignores taps that arrive before the previous click has finished
    // dispatching, so a quick double tap on a drawer entry runs its handler once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.navFriendsClick();
        }
      });
    view = finder.findRequiredView(source, R.id.nav_ripple_users, "method 'navUsersClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.navUsersClick();
        }
      });
    view = finder.findRequiredView(source, R.id.nav_ripple_settings, "method 'navSettingsClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.navSettingsClick();
        }
      });
    view = finder.findRequiredView(source, R.id.nav_ripple_my_vk_account, "method 'navMyVKAccountClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.navMyVKAccountClick();
        }
      });
    view = finder.findRequiredView(source, R.id.nav_ripple_logout_and_exit, "method 'navLogoutAndExitClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.navLogoutAndExitClick();
        }
      });
  }

  /**
   * After unbind, any use of these fields by the activity finds null; the click listeners set in
   * bind are not removed.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.drawerLayout = null;
    target.navImageView = null;
    target.navTitleTextView = null;
    target.recyclerView = null;
    target.fullProgressBar = null;
    target.swipeRefreshLayout = null;
  }
}
