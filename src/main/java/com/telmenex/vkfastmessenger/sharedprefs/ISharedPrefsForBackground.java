/*
 * Declares the background preference operations: reading the chosen background kind and its color,
 * drawable resource or loaded bitmap, setting each kind, and clearing it. The nested enum names
 * the four kinds and turns stored strings back into values.
 */
package com.telmenex.vkfastmessenger.sharedprefs;

import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.DrawableRes;

import com.telmenex.vkfastmessenger.utils.ThrowableManager;

public interface ISharedPrefsForBackground {
    enum BackgroundType {
        None,
        Uri,
        Color,
        DrawableResId;

        /**
         * An unknown name makes valueOf throw IllegalArgumentException and null makes it throw
         * NullPointerException; both are reported and become None, so "Image" yields None.
         */
        public static BackgroundType toEnum(String myEnumString) {
            BackgroundType type;
            try {
                type = valueOf(myEnumString);
            } catch (Exception e) {
                ThrowableManager.process(e);
                type = None;
            }
            return type;
        }

        /**
         * DrawableResId is labelled custom, and None reaches the default branch.
         */
        public String toLogMessage() {
            String s;
            switch (this) {
                case Uri:
                    s = "uri";
                    break;
                case Color:
                    s = "color";
                    break;
                case DrawableResId:
                    s = "custom";
                    break;
                default:
                    s = "none";
                    break;
            }
            return s;
        }
    }

    Bitmap getBackgroundBitmap();

    void clearBackground();

    BackgroundType getBackgroundType();

    int getBackgroundColor();

    @DrawableRes
    int getBackgroundDrawableResId();

    void setBackgroundUri(Uri uri);

    void setBackgroundColor(int color);

    void setBackgroundDrawableResId(@DrawableRes int backgroundDrawableResId);
}
