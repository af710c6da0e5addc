/*
 * Paints the stored background onto one ImageView. The constructor injects the background
 * preferences. Each process call reads the current type and sets the view's bitmap, image resource
 * and background color so that only the channel for that type shows.
 */
package com.telmenex.vkfastmessenger.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.telmenex.vkfastmessenger.MApplication;
import com.telmenex.vkfastmessenger.R;
import com.telmenex.vkfastmessenger.sharedprefs.ISharedPrefsForBackground;

import javax.inject.Inject;

public class BackgroundImageViewApplier {
    private final Context context;
    private final ImageView imageView;

    @Inject
    ISharedPrefsForBackground sharedPrefs;

    public BackgroundImageViewApplier(final Context context, final ImageView imageView) {
        this.context = context;
        this.imageView = imageView;

        // Injection runs in the constructor, so sharedPrefs is set before process can be called.
        MApplication.getInstance().getDagger2RealComponents().inject(this);
    }

    public void process() {
        // Each branch resets the channels it does not use, so switching from an image to a color
        // leaves no stale drawable behind.
        switch (sharedPrefs.getBackgroundType()) {
            case Uri:
                imageView.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
                imageView.setImageResource(0);
                // This may be null if the image failed to load, which leaves only the transparent
                // background.
                imageView.setImageBitmap(sharedPrefs.getBackgroundBitmap());
                break;
            case Color:
                imageView.setImageBitmap(null);
                imageView.setImageResource(0);
                imageView.setBackgroundColor(sharedPrefs.getBackgroundColor());
                break;
            case DrawableResId:
                imageView.setImageBitmap(null);
                imageView.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
                imageView.setImageResource(sharedPrefs.getBackgroundDrawableResId());
                break;
            // None lands here and shows nothing.
            default:
                imageView.setImageBitmap(null);
                imageView.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
                imageView.setImageResource(0);
                break;
        }
    }
}
