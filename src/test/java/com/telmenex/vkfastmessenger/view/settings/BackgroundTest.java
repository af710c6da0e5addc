/*
 * Tests BackgroundActivity, which picks a chat background and reports it back through its activity
 * result. openFromADialog opens the newest dialog from the main list, starts the background screen
 * from that dialog's menu, and keeps the DialogActivity and its request in fields. reportBack
 * hands the background screen's result code and intent to the dialog as its activity result, so
 * the dialog's background view can then be checked. Other tests start the screen directly to check
 * the gallery permission flow, a camera capture written through a test MediaStore provider, and a
 * preset dialog kept over recreation.
 */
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
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.flask.colorpicker.ColorPickerView;
import com.telmenex.vkfastmessenger.AppTestBase;
import com.telmenex.vkfastmessenger.R;
import com.telmenex.vkfastmessenger.view.dialog.DialogActivity;
import com.telmenex.vkfastmessenger.view.dialog.SendPhotoTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 9: the chat background from a dialog's menu (a preset, a colour, a gallery picture, cleared),
 * shown by the dialog once reported back; a camera photo; the preset dialog kept over a rotation; from settings, the gallery's permission and a cancelled pick.
 */
public class BackgroundTest extends AppTestBase {
    /**
     * Set by openFromADialog and read by reportBack, so a test must open it first; other tests
     * leave it null.
     */
    private DialogActivity dialog;
    /**
     * The dialog's for-result request that started the background screen; its intent is reused so
     * the result reaches that same request.
     */
    private ShadowActivity.IntentForResult request;

    @Test
    public void presetColourGalleryPictureAndClearReachTheDialog() throws Exception {
        BackgroundActivity background = openFromADialog();
        ImageView shown = (ImageView) dialog.findViewById(R.id.dialogMessagesBackgroundImageView);
        // Before any choice, the dialog shows the bg_000 preset.
        assertEquals(R.drawable.bg_000, shadowOf(shown.getDrawable()).getCreatedFromResId());

        shadowOf(background).clickMenuItem(R.id.menu_background_custom_action);
        Dialog presets = ShadowDialog.getLatestDialog();
        GridView grid = (GridView) presets.findViewById(R.id.custom_background_dialog_content_grid_view);
        // Clicks the preset cell at position 3, which must end up in the dialog as bg_003.
        grid.performItemClick(grid.getChildAt(3), 3, grid.getItemIdAtPosition(3));
        // Advancing the clock 500 ms runs the work queued by the click, after which the preset
        // dialog must be closed.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertFalse(presets.isShowing());
        reportBack(background);
        assertEquals(R.drawable.bg_003, shadowOf(shown.getDrawable()).getCreatedFromResId());

        shadowOf(background).clickMenuItem(R.id.menu_background_color_action);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The ColorPickerView is the first child of the alert's custom frame; the click below hits
        // the first child of its second child, a swatch the test expects to be red.
        ViewGroup swatches = (ColorPickerView) ((ViewGroup) picker.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0);
        ((ViewGroup) swatches.getChildAt(1)).getChildAt(0).performClick();
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleMainLooper();
        reportBack(background);
        // A chosen colour replaces any picture: the image view has no bitmap, and the colour is
        // set as its background.
        assertNoPicture(shown);
        assertEquals(Color.RED, ((ColorDrawable) shown.getBackground()).getColor());

        // The permission is granted first, so the gallery item starts the picker directly, unlike
        // in the settings test below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(background).clickMenuItem(R.id.menu_background_gallery_action);
        Intent pick = shadowOf(background).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        shadowOf(background).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture(new File(background.getCacheDir(), "lake.jpg")))));
        reportBack(background);
        // The picture decoded from that file must be shown as a bitmap.
        assertNotNull(((BitmapDrawable) shown.getDrawable()).getBitmap());

        shadowOf(background).clickMenuItem(R.id.menu_background_clear_action);
        reportBack(background);
        // Clearing must leave no bitmap picture in the dialog's view.
        assertNoPicture(shown);
    }

    @Test
    public void fromSettingsTheGalleryAsksForPermissionAndACancelledPickChangesNothing() throws Exception {
        SettingsActivity settings = start(SettingsActivity.class, null);
        settings.findViewById(R.id.content_settings_background_select_button).performClick();
        BackgroundActivity background = start(BackgroundActivity.class, shadowOf(settings).getNextStartedActivity());
        // Drops the activities queued so far, so later checks see only starts made from the
        // background screen.
        shadowOf(background).clearNextStartedActivities();
        shadowOf(background).clickMenuItem(R.id.menu_background_gallery_action);
        ShadowActivity.PermissionsRequest asked = shadowOf(background).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // Drains any start already queued, so the null check after the denial sees only starts
        // caused by the denial.
        shadowOf(background).getNextStartedActivityForResult();
        // Calls the activity's permission callback directly with the recorded request code, first
        // denied and then granted.
        background.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(background.getString(R.string.toast_no_permission), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(background).getNextStartedActivityForResult());

        background.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent pick = shadowOf(background).getNextStartedActivityForResult().intent;
        shadowOf(background).receiveResult(pick, Activity.RESULT_CANCELED, null);
        // A cancelled pick sets a cancelled result, and the preview keeps the default bg_000
        // preset.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(background).getResultCode());
        ImageView preview = (ImageView) background.findViewById(R.id.content_background_current_image_view);
        assertEquals(R.drawable.bg_000, shadowOf(preview.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aCameraPhotoBecomesTheBackground() throws Exception {
        // Registers SendPhotoTest's Media provider under MediaStore's authority, so the camera's
        // output URI can be opened for writing.
        Robolectric.setupContentProvider(SendPhotoTest.Media.class, MediaStore.AUTHORITY);
        BackgroundActivity background = start(BackgroundActivity.class, null);
        shadowOf(background).clickMenuItem(R.id.menu_background_camera_action);
        Intent camera = shadowOf(background).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File taken = picture(new File(background.getCacheDir(), "taken.jpg"));
        // Writes the JPEG bytes into the URI the screen passed as EXTRA_OUTPUT, as a camera app
        // would; try-with-resources closes the stream before the result is delivered.
        try (OutputStream out = background.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(Files.readAllBytes(taken.toPath()));
        }

        // The result carries no data, so the screen has to read the photo from the output URI it
        // chose.
        shadowOf(background).receiveResult(camera, Activity.RESULT_OK, null);

        assertEquals(Activity.RESULT_OK, shadowOf(background).getResultCode());
        ImageView preview = (ImageView) background.findViewById(R.id.content_background_current_image_view);
        assertNotNull(((BitmapDrawable) preview.getDrawable()).getBitmap());
    }

    @Test
    public void anOpenPresetDialogIsShownAgainAfterARotation() throws Exception {
        // An ActivityController is needed so the activity can be recreated.
        ActivityController<BackgroundActivity> controller = Robolectric.buildActivity(BackgroundActivity.class).setup();
        shadowOf(controller.get()).clickMenuItem(R.id.menu_background_custom_action);
        Dialog before = ShadowDialog.getLatestDialog();

        controller.recreate();

        Dialog after = ShadowDialog.getLatestDialog();
        // The dialog after recreation must be a new instance and be showing.
        assertTrue(after != before && after.isShowing());
        assertNotNull(after.findViewById(R.id.custom_background_dialog_content_grid_view));
    }

    /** Elena's dialog (the newest), then its menu's background item. */
    private BackgroundActivity openFromADialog() throws Exception {
        Activity main = startMainSignedIn();
        // Row 0 of the main list is the newest dialog, checked by its title before it is clicked.
        View top = ((ViewGroup) main.findViewById(R.id.main_activity_recycler_view)).getChildAt(0);
        assertEquals("Elena Popova", text(top, R.id.friendItemNameTextView));
        ((ViewGroup) top.findViewById(R.id.dialog_item_ripple)).getChildAt(0).performClick();
        // The main screen started the dialog for a result, and that intent starts it here.
        dialog = start(DialogActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
        shadowOf(dialog).clickMenuItem(R.id.menu_dialog_activity_background_action);
        request = shadowOf(dialog).getNextStartedActivityForResult();
        return start(BackgroundActivity.class, request.intent);
    }

    private void reportBack(BackgroundActivity background) {
        // Reusing the original request intent matches the dialog's pending request, so its result
        // handler runs with the background screen's code and data.
        shadowOf(dialog).receiveResult(request.intent, shadowOf(background).getResultCode(),
                shadowOf(background).getResultIntent());
    }

    private static void assertNoPicture(ImageView view) {
        // Passes when there is no drawable, or a BitmapDrawable without a bitmap.
        assertTrue(view.getDrawable() == null || ((BitmapDrawable) view.getDrawable()).getBitmap() == null);
    }

    private static File picture(File file) throws Exception {
        // Creates the cache directory if needed, then writes a blank 40 by 30 RGB JPEG through the
        // JDK's ImageIO, which runs on the test JVM.
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }
}
