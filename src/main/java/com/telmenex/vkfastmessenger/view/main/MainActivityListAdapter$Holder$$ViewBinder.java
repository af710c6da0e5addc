/*
 * Looks up ten child views of a dialog list row by resource id and stores each in the matching
 * field of a MainActivityListAdapter.Holder, cast to that field's type. bind fills the fields and
 * unbind clears them. The quoted field name passed with each id is used in the finder's error
 * message when a lookup or cast fails.
 */
package com.telmenex.vkfastmessenger.view.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.balysv.materialripple.MaterialRippleLayout;
import com.telmenex.vkfastmessenger.R;

public class MainActivityListAdapter$Holder$$ViewBinder<T extends MainActivityListAdapter.Holder> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the row view handed to ButterKnife.bind by the Holder constructor for regular rows.
   * Each id goes through findRequiredView, which fails when the id is absent from the row, and
   * then through castView, which fails when the view's class does not match. Example:
   * dialog_item_layout is found, then cast to ViewGroup, then stored in layout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.dialog_item_layout, "field 'layout'");
    target.layout = (ViewGroup) finder.castView(view, R.id.dialog_item_layout, "field 'layout'");
    view = finder.findRequiredView(source, R.id.dialog_item_ripple, "field 'materialRippleLayout'");
    target.materialRippleLayout = (MaterialRippleLayout) finder.castView(view, R.id.dialog_item_ripple, "field 'materialRippleLayout'");
    // The id friendItemNameTextView feeds titleDialogItemTextView, so a change to this id in the
    // layout must be matched here and in the Holder's @Bind annotation.
    view = finder.findRequiredView(source, R.id.friendItemNameTextView, "field 'titleDialogItemTextView'");
    target.titleDialogItemTextView = (TextView) finder.castView(view, R.id.friendItemNameTextView, "field 'titleDialogItemTextView'");
    view = finder.findRequiredView(source, R.id.lastMessageDialogItemTextView, "field 'lastMessageDialogItemTextView'");
    target.lastMessageDialogItemTextView = (TextView) finder.castView(view, R.id.lastMessageDialogItemTextView, "field 'lastMessageDialogItemTextView'");
    view = finder.findRequiredView(source, R.id.avatarDialogMessageImageView, "field 'avatarDialogMessageImageView'");
    target.avatarDialogMessageImageView = (ImageView) finder.castView(view, R.id.avatarDialogMessageImageView, "field 'avatarDialogMessageImageView'");
    view = finder.findRequiredView(source, R.id.dateDialogTextView, "field 'dateDialogItemTextView'");
    target.dateDialogItemTextView = (TextView) finder.castView(view, R.id.dateDialogTextView, "field 'dateDialogItemTextView'");
    view = finder.findRequiredView(source, R.id.avatarLastDialogMessageImageView, "field 'avatarLastDialogMessageImageView'");
    target.avatarLastDialogMessageImageView = (ImageView) finder.castView(view, R.id.avatarLastDialogMessageImageView, "field 'avatarLastDialogMessageImageView'");
    view = finder.findRequiredView(source, R.id.bubbleLayoutDialogItem, "field 'bubbleLayoutDialogItem'");
    target.bubbleLayoutDialogItem = (ViewGroup) finder.castView(view, R.id.bubbleLayoutDialogItem, "field 'bubbleLayoutDialogItem'");
    view = finder.findRequiredView(source, R.id.dialog_item_user_online_status_image_view, "field 'onlineStatusImageView'");
    target.onlineStatusImageView = (ImageView) finder.castView(view, R.id.dialog_item_user_online_status_image_view, "field 'onlineStatusImageView'");
    view = finder.findRequiredView(source, R.id.dialog_item_mute_image_view, "field 'muteStatusImageView'");
    target.muteStatusImageView = (ImageView) finder.castView(view, R.id.dialog_item_mute_image_view, "field 'muteStatusImageView'");
  }

  /**
   * Sets the same ten fields to null in the same order, so the holder keeps no view references
   * until bind runs again.
   */
  @Override public void unbind(T target) {
    target.layout = null;
    target.materialRippleLayout = null;
    target.titleDialogItemTextView = null;
    target.lastMessageDialogItemTextView = null;
    target.avatarDialogMessageImageView = null;
    target.dateDialogItemTextView = null;
    target.avatarLastDialogMessageImageView = null;
    target.bubbleLayoutDialogItem = null;
    target.onlineStatusImageView = null;
    target.muteStatusImageView = null;
  }
}
