/*
 * Connects BackgroundActivity's currentImageView field to the layout view with the matching id
 * when Butter Knife binds the activity, and clears that field on unbind so the activity stops
 * referencing the view.
 */
package com.telmenex.vkfastmessenger.view.settings;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.telmenex.vkfastmessenger.R;

// Generated code from Butter Knife. Do not modify!
public class BackgroundActivity$$ViewBinder<T extends BackgroundActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, quoting the given description, if the bound layout has no view with
    // this id.
    view = finder.findRequiredView(source, R.id.content_background_current_image_view, "field 'currentImageView'");
    target.currentImageView = finder.castView(view, R.id.content_background_current_image_view, "field 'currentImageView'");
  }

  @Override public void unbind(T target) {
    target.currentImageView = null;
  }
}
