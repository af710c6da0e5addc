/*
 * Connects the imageView field of ImageViewerActivity to its layout. bind looks the view up by id
 * through the finder, which fails if the view is missing, and unbind clears the field so the view
 * is released.
 */
package com.telmenex.vkfastmessenger.view;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.telmenex.vkfastmessenger.R;

public class ImageViewerActivity$$ViewBinder<T extends com.telmenex.vkfastmessenger.view.ImageViewerActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.activity_image_viewer_image_view, "field 'imageView'");
    target.imageView = (ImageView) finder.castView(view, R.id.activity_image_viewer_image_view, "field 'imageView'");
  }

  @Override public void unbind(T target) {
    target.imageView = null;
  }
}
