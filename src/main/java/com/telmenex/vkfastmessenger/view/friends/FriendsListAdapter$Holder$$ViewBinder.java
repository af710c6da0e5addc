/*
 * Connects a friends-list row holder to its layout. bind looks up four views by resource ID in the
 * source view, casts each one to its field's type and stores it on the holder, and unbind clears
 * the same four fields. The holder calls bind only for regular user rows.
 */
package com.telmenex.vkfastmessenger.view.friends;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.balysv.materialripple.MaterialRippleLayout;
import com.telmenex.vkfastmessenger.R;

public class FriendsListAdapter$Holder$$ViewBinder<T extends FriendsListAdapter.Holder> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with an error naming the quoted field when an ID is absent, so the row
   * layout must contain all four views.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.friend_item_ripple, "field 'materialRippleLayout'");
    target.materialRippleLayout = finder.castView(view, R.id.friend_item_ripple, "field 'materialRippleLayout'");
    view = finder.findRequiredView(source, R.id.friendItemAvatarImageView, "field 'friendItemAvatarImageView'");
    target.friendItemAvatarImageView = finder.castView(view, R.id.friendItemAvatarImageView, "field 'friendItemAvatarImageView'");
    view = finder.findRequiredView(source, R.id.friendItemNameTextView, "field 'friendItemNameTextView'");
    target.friendItemNameTextView = finder.castView(view, R.id.friendItemNameTextView, "field 'friendItemNameTextView'");
    view = finder.findRequiredView(source, R.id.friendItemStatusImageView, "field 'friendItemStatusImageView'");
    target.friendItemStatusImageView = finder.castView(view, R.id.friendItemStatusImageView, "field 'friendItemStatusImageView'");
  }

  /**
   * Nulling the fields stops the holder from referencing its views, so it must be bound again
   * before setItem is used.
   */
  @Override public void unbind(T target) {
    target.materialRippleLayout = null;
    target.friendItemAvatarImageView = null;
    target.friendItemNameTextView = null;
    target.friendItemStatusImageView = null;
  }
}
