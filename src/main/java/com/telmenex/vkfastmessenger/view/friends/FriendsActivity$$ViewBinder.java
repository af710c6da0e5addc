/*
 * Connects the friends screen's toolbar title, search view, view pager and tab layout to the
 * activity's fields, and sets the fields back to null on unbind. Each lookup is required, so
 * binding fails with an error naming the field when its view is absent from the source or has a
 * different type.
 */
package com.telmenex.vkfastmessenger.view.friends;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.telmenex.vkfastmessenger.R;

public class FriendsActivity$$ViewBinder<T extends com.telmenex.vkfastmessenger.view.friends.FriendsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {

    View view;
    // The description string is used only in that error message, to name the field that could not
    // be bound.
    view = finder.findRequiredView(source, R.id.toolbar_title_text_view, "field 'toolbarTitleTextView'");
    target.toolbarTitleTextView = finder.castView(view, R.id.toolbar_title_text_view, "field 'toolbarTitleTextView'");
    view = finder.findRequiredView(source, R.id.activity_friends_search_view, "field 'searchView'");
    target.searchView = finder.castView(view, R.id.activity_friends_search_view, "field 'searchView'");
    view = finder.findRequiredView(source, R.id.activity_friends_view_pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.activity_friends_view_pager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.activity_friends_tab_layout, "field 'tabLayout'");
    target.tabLayout = finder.castView(view, R.id.activity_friends_tab_layout, "field 'tabLayout'");
  }

  @Override public void unbind(T target) {
    // Unbinding only drops the activity's references and leaves the views themselves untouched.
    target.toolbarTitleTextView = null;
    target.searchView = null;
    target.mViewPager = null;
    target.tabLayout = null;
  }
}
