/*
 * Stores the app's settings in one private SharedPreferences file and keeps one decoded background
 * bitmap in memory. The notification and invisible mode switches, the last message id, the unread
 * counter and the per-item shown flags are read and written straight through the preferences under
 * fixed keys. The background is kept as a type string plus a URI, color or drawable id. Every
 * background setter writes the type first, then its value, and then rebuilds or drops the bitmap.
 * The bitmap exists only after init has run, and dispose recycles it.
 */
package com.telmenex.vkfastmessenger.sharedprefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.DrawableRes;

import com.telmenex.vkfastmessenger.MApplication;
import com.telmenex.vkfastmessenger.R;
import com.telmenex.vkfastmessenger.utils.BitmapUtils;
import com.telmenex.vkfastmessenger.utils.Logger;
import com.telmenex.vkfastmessenger.utils.PathUtil;
import com.telmenex.vkfastmessenger.utils.ThrowableManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;

/**
 * One object serves all six narrower interfaces, so every caller sees the same preferences file
 * and the same bitmap, whichever interface it holds.
 */
public class SharedPrefs implements ISharedPrefs, ISharedPrefsInvisibleMode, ISharedPrefsForStartNotificationManager,
        ISharedPrefsForBackground, ISharedPrefsInitDispose, ISharedPrefsNewMessageNotificationManager {
    private static final String PREF_NAME = "Prefs";
    private static final String LAST_MESSAGE_ID_PREF_NAME = "LastMessageId";
    private static final String SHOW_NOTIFICATION_PREF_NAME = "ShowNotification";
    private static final String SOUND_NOTIFICATION_PREF_NAME = "SoundNotification";
    private static final String LED_NOTIFICATION_PREF_NAME = "LedNotification";
    private static final String INVISIBLE_MODE_PREF_NAME = "InvisibleMode";
    private static final String START_NOTIFICATION_MANAGER_ITEM_PREFIX = "NotificationManagerItem";
    private static final String BACKGROUND_TYPE_PREF_NAME = "BackgroundType";
    private static final String BACKGROUND_COLOR_PREF_NAME = "BackgroundColor";
    private static final String BACKGROUND_DRAWABLE_RES_ID_PREF_NAME = "BackgroundDrawableResId";
    private static final String BACKGROUND_URI_PREF_NAME = "BackgroundUri";
    private static final String UNREAD_MESSAGES_NUM_PREF_NAME = "UnreadMessagesNum";

    private final SharedPreferences sharedPreferences;
    /**
     * Decoded image for the Uri background. It is null until it is loaded, after a failed decode,
     * after another background kind is chosen, and after disposal.
     */
    private Bitmap backgroundBitmap;

    /**
     * MApplication.getInstance() must already return the running application, because the file
     * named Prefs is opened here in private mode.
     */
    public SharedPrefs() {
        sharedPreferences = MApplication.getInstance().getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
    }

    @Override
    public Bitmap getBackgroundBitmap() {
        return backgroundBitmap;
    }

    @Override
    public void init() {
        // Decodes the stored URI again, so an image chosen in an earlier run comes back at start.
        // Load failures are caught inside createBackgroundBitmap.
        createBackgroundBitmap(this.getBackgroundUri());

        // The unread counter restarts from zero on each init.
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(UNREAD_MESSAGES_NUM_PREF_NAME,0);
        editor.apply();
    }

    @Override
    public void dispose() {
        disposeBitmap();
    }

    @Override
    public int getLastMessageId() {
        // Returns 0 when no id has been stored yet.
        return sharedPreferences.getInt(LAST_MESSAGE_ID_PREF_NAME,0);
    }

    @Override
    public void setLastMessageId(int id) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(LAST_MESSAGE_ID_PREF_NAME, id);
        // commit writes synchronously, unlike the apply calls in the switch setters, so the id is
        // on disk when this returns. Its boolean result is ignored.
        editor.commit();
    }

    @Override
    public boolean isShowNotification() {
        // All three notification switches default to true when they have never been set.
        return sharedPreferences.getBoolean(SHOW_NOTIFICATION_PREF_NAME,true);
    }

    @Override
    public void setShowNotification(final boolean value) {
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(SHOW_NOTIFICATION_PREF_NAME, value);
        editor.apply();
    }

    @Override
    public boolean isSoundNotification() {
        return sharedPreferences.getBoolean(SOUND_NOTIFICATION_PREF_NAME,true);
    }

    @Override
    public void setSoundNotification(final boolean value) {
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(SOUND_NOTIFICATION_PREF_NAME, value);
        editor.apply();
    }

    @Override
    public boolean isLedNotification() {
        return sharedPreferences.getBoolean(LED_NOTIFICATION_PREF_NAME,true);
    }

    @Override
    public void incUnreadMessagesNum() {
        // Read-modify-write: a stored 3 becomes 4, and an unset counter reads as 0 and becomes 1.
        int num = sharedPreferences.getInt(UNREAD_MESSAGES_NUM_PREF_NAME,0);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(UNREAD_MESSAGES_NUM_PREF_NAME, ++num);
        // apply updates the in-memory map at once and writes to disk in the background, so a
        // following getUnreadMessagesNum already sees the new value.
        editor.apply();
    }

    @Override
    public int getUnreadMessagesNum() {
        return sharedPreferences.getInt(UNREAD_MESSAGES_NUM_PREF_NAME,0);
    }

    @Override
    public void setLedNotification(final boolean value) {
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(LED_NOTIFICATION_PREF_NAME, value);
        editor.apply();
    }

    @Override
    public boolean isInvisibleMode() {
        // Invisible mode defaults to false, unlike the notification switches.
        return sharedPreferences.getBoolean(INVISIBLE_MODE_PREF_NAME, false);
    }

    @Override
    public void setInvisibleMode(final boolean value) {
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(INVISIBLE_MODE_PREF_NAME, value);
        editor.apply();
    }

    @Override
    public boolean isStartNotificationManagerItemShown(final String name) {
        // The key is the prefix joined directly to the item name, so the name rate maps to
        // NotificationManagerItemrate. A name that was never stored reads false.
        return sharedPreferences.getBoolean(START_NOTIFICATION_MANAGER_ITEM_PREFIX + name, false);
    }

    @Override
    public void setStartNotificationManagerItemShown(final String name) {
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        // Only true is ever stored; this class has no call that clears the flag again.
        editor.putBoolean(START_NOTIFICATION_MANAGER_ITEM_PREFIX + name, true);
        editor.apply();
    }

    @Override
    public void setInvisibleModeOn() {
        // Same write as setInvisibleMode(true), offered through the start notification manager
        // interface.
        setInvisibleMode(true);
    }

    @Override
    public void clearBackground() {
        // The type goes to None first; then the bitmap is recycled and the URI, color and drawable
        // values are overwritten with an empty string or 0.
        setBackgroundType(BackgroundType.None);
        disposeBitmap();

        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(BACKGROUND_URI_PREF_NAME, "");
        editor.putInt(BACKGROUND_COLOR_PREF_NAME, 0);
        // Because the key now exists holding 0, getBackgroundDrawableResId returns 0 afterwards
        // rather than its bg_000 default.
        editor.putInt(BACKGROUND_DRAWABLE_RES_ID_PREF_NAME, 0);
        editor.commit();
    }

    @Override
    public BackgroundType getBackgroundType() {
        // With no stored type the default is DrawableResId, so a fresh install shows bg_000. A
        // stored string that is not an enum name yields None through toEnum.
        return BackgroundType.toEnum(sharedPreferences.getString(BACKGROUND_TYPE_PREF_NAME, BackgroundType.DrawableResId.toString()));
    }

    @Override
    public int getBackgroundColor() {
        return sharedPreferences.getInt(BACKGROUND_COLOR_PREF_NAME, 0);
    }

    @Override
    public int getBackgroundDrawableResId() {
        return sharedPreferences.getInt(BACKGROUND_DRAWABLE_RES_ID_PREF_NAME, R.drawable.bg_000);
    }

    @Override
    public void setBackgroundUri(final Uri uri) {
        // The type is committed before the URI, and the bitmap is decoded only after both writes.
        // A null uri stores an empty string and loads no bitmap.
        setBackgroundType(BackgroundType.Uri);

        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(BACKGROUND_URI_PREF_NAME, uri == null ? "" : uri.toString());
        editor.commit();

        createBackgroundBitmap(uri);
    }

    @Override
    public void setBackgroundColor(int color) {
        setBackgroundType(BackgroundType.Color);

        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(BACKGROUND_COLOR_PREF_NAME, color);
        editor.commit();

        // Passing null only recycles the old bitmap, since a color background needs no image.
        createBackgroundBitmap(null);
    }

    @Override
    public void setBackgroundDrawableResId(@DrawableRes int resId) {
        setBackgroundType(BackgroundType.DrawableResId);

        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(BACKGROUND_DRAWABLE_RES_ID_PREF_NAME, resId);
        editor.commit();

        // As with a color, the previous image bitmap is released and no new one is loaded.
        createBackgroundBitmap(null);
    }

    /**
     * Recycles the current bitmap first. For a non-null URI it then decodes the image through the
     * content resolver, rotates it by its EXIF orientation and halves its size. After a caught
     * failure the field keeps the result of the last step that succeeded, or stays null if the
     * decode itself failed.
     */
    private void createBackgroundBitmap(final Uri data) {
        disposeBitmap();
        if (data != null) {
            try {
                final Context context = MApplication.getInstance().getApplicationContext();
                backgroundBitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), data);
                backgroundBitmap = BitmapUtils.adjustOrientation(PathUtil.getPath(context, data), backgroundBitmap);
                backgroundBitmap = BitmapUtils.createSmall(backgroundBitmap);
            } catch (FileNotFoundException fne) {
                // A missing file is only logged, while parse, I/O and out-of-memory failures go to
                // ThrowableManager; none of them leave this method.
                Logger.write(fne.getMessage());
            } catch (URISyntaxException
                    | IOException
                    | OutOfMemoryError e) {
                ThrowableManager.process(e);
            }
        }
    }

    private Uri getBackgroundUri() {
        // Used only by init. The stored string is whatever the last background setter or
        // clearBackground wrote.
        return Uri.parse(sharedPreferences.getString(BACKGROUND_URI_PREF_NAME, ""));
    }

    private void disposeBitmap() {
        // The field is nulled after recycling, so getBackgroundBitmap returns null instead of a
        // recycled bitmap.
        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
    }

    private void setBackgroundType(BackgroundType type) {
        // Stores the enum's name with commit, so the type is on disk before the caller writes the
        // matching value.
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(BACKGROUND_TYPE_PREF_NAME, type.toString());
        editor.commit();
    }
}
