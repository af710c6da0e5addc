package com.telmenex.vkfastmessenger.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.telmenex.vkfastmessenger.MApplication;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashSet;
import java.util.Set;

import rx.Subscriber;

/**
 * Loads pictures by URL through Picasso.
 */
public class PicassoLoader {

    /**
     * Picasso keeps only weak references to its targets, so a bitmap load is held here until it
     * ends.
     */
    private static final Set<Target> targets = new HashSet<>();

    /**
     * A null or empty URL clears the view, since Picasso rejects an empty path.
     */
    public static void load(Context context, String url, ImageView target) {
        Picasso.with(context).load(StringUtils.isNullSafeEmpty(url) ? null : url).into(target);
    }

    /**
     * Emits the bitmap and completes, or emits an error when the load fails. Call it on the main
     * thread.
     */
    public static void loadToBitmap(String url, final Subscriber<? super Bitmap> subscriber) {
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                targets.remove(this);
                subscriber.onNext(bitmap);
                subscriber.onCompleted();
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                targets.remove(this);
                subscriber.onError(new RuntimeException("Can't load the bitmap"));
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {}
        };
        targets.add(target);
        Picasso.with(MApplication.getInstance()).load(url).into(target);
    }
}
