package com.telmenex.vkfastmessenger.view.settings;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.flask.colorpicker.ColorPickerView;
import com.telmenex.vkfastmessenger.AppTestBase;
import com.telmenex.vkfastmessenger.R;
import com.telmenex.vkfastmessenger.view.dialog.DialogActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 9: the chat background chosen from a dialog's menu: a preset, a colour from the picker, a
 * picture from the gallery, and cleared; the dialog shows each once the background screen reports
 * back. Then the gallery's permission request, refused and granted, and a cancelled pick.
 */
public class BackgroundTest extends AppTestBase {
    private DialogActivity dialog;
    private ShadowActivity.IntentForResult request;

    @Test
    public void presetColourGalleryPictureAndClearReachTheDialog() throws Exception {
        BackgroundActivity background = openFromADialog();
        ImageView shown = (ImageView) dialog.findViewById(R.id.dialogMessagesBackgroundImageView);
        assertEquals(R.drawable.bg_000, shadowOf(shown.getDrawable()).getCreatedFromResId());

        shadowOf(background).clickMenuItem(R.id.menu_background_custom_action);
        Dialog presets = ShadowDialog.getLatestDialog();
        GridView grid = (GridView) presets.findViewById(R.id.custom_background_dialog_content_grid_view);
        grid.performItemClick(grid.getChildAt(3), 3, grid.getItemIdAtPosition(3));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertFalse(presets.isShowing());
        reportBack(background);
        assertEquals(R.drawable.bg_003, shadowOf(shown.getDrawable()).getCreatedFromResId());

        shadowOf(background).clickMenuItem(R.id.menu_background_color_action);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup swatches = find(picker.getWindow().getDecorView(), ColorPickerView.class);
        ((ViewGroup) swatches.getChildAt(1)).getChildAt(0).performClick();
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleMainLooper();
        reportBack(background);
        assertNoPicture(shown);
        assertEquals(Color.RED, ((ColorDrawable) shown.getBackground()).getColor());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(background).clickMenuItem(R.id.menu_background_gallery_action);
        Intent pick = shadowOf(background).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        shadowOf(background).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture(new File(background.getCacheDir(), "lake.jpg")))));
        reportBack(background);
        assertNotNull(((BitmapDrawable) shown.getDrawable()).getBitmap());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) shown.getBackground()).getColor());

        shadowOf(background).clickMenuItem(R.id.menu_background_clear_action);
        reportBack(background);
        assertNoPicture(shown);
    }

    @Test
    public void galleryAsksForPermissionAndACancelledPickChangesNothing() throws Exception {
        BackgroundActivity background = openFromADialog();
        shadowOf(background).clickMenuItem(R.id.menu_background_gallery_action);
        ShadowActivity.PermissionsRequest asked = shadowOf(background).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        shadowOf(background).getNextStartedActivityForResult();
        background.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(background.getString(R.string.toast_no_permission), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(background).getNextStartedActivityForResult());

        background.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent pick = shadowOf(background).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(background).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(background).getResultCode());
        ImageView preview = (ImageView) background.findViewById(R.id.content_background_current_image_view);
        assertEquals(R.drawable.bg_000, shadowOf(preview.getDrawable()).getCreatedFromResId());
    }

    /** Elena's dialog opened from the list, then its menu's background item. */
    private BackgroundActivity openFromADialog() throws Exception {
        Activity main = startMainSignedIn();
        ViewGroup list = (ViewGroup) main.findViewById(R.id.main_activity_recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.friendItemNameTextView) != null
                    && text(row, R.id.friendItemNameTextView).equals("Elena Popova")) {
                ((ViewGroup) row.findViewById(R.id.dialog_item_ripple)).getChildAt(0).performClick();
            }
        }
        dialog = start(DialogActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
        shadowOf(dialog).clickMenuItem(R.id.menu_dialog_activity_background_action);
        request = shadowOf(dialog).getNextStartedActivityForResult();
        return start(BackgroundActivity.class, request.intent);
    }

    private void reportBack(BackgroundActivity background) {
        shadowOf(dialog).receiveResult(request.intent, shadowOf(background).getResultCode(),
                shadowOf(background).getResultIntent());
    }

    private static void assertNoPicture(ImageView view) {
        assertTrue(view.getDrawable() == null || ((BitmapDrawable) view.getDrawable()).getBitmap() == null);
    }

    /** A JPEG file, as the gallery hands one over. */
    private static File picture(File file) throws Exception {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
