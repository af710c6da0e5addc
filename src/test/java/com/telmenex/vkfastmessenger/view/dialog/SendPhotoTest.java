/*
 * Tests attaching photos to a message from the camera and the gallery, with native graphics, so
 * pictures are real JPEGs. Each picture is written through the Media provider, handed back to
 * DialogActivity as an activity result, and followed into the app's .tmp files in its cache
 * directory, the attachment chips, and finally the uploaded attachments, which are downloaded and
 * decoded. Media is registered before each test, and PlatformGetBitmap makes
 * MediaStore.Images.Media.getBitmap run the real platform code. The helpers run in order: pick
 * starts the request, put writes the picture, and attached hands the result back and waits for the
 * new photo.
 */
package com.telmenex.vkfastmessenger.view.dialog;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telmenex.vkfastmessenger.AppTestBase;
import com.telmenex.vkfastmessenger.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import static com.telmenex.vkfastmessenger.view.dialog.SendMessageTest.last;
import static com.telmenex.vkfastmessenger.view.dialog.SendMessageTest.newest;
import static com.telmenex.vkfastmessenger.view.dialog.SendMessageTest.choose;
import static com.telmenex.vkfastmessenger.view.dialog.SendMessageTest.openDialog;
import static com.telmenex.vkfastmessenger.view.dialog.SendMessageTest.tap;
import static com.telmenex.vkfastmessenger.view.dialog.SendMessageTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 5: send photos from the camera and the gallery, and remove a pending one before sending; then
 * the picks that attach nothing.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SendPhotoTest.PlatformGetBitmap.class)
public class SendPhotoTest extends AppTestBase {

    /**
     * The provider registered for the current test; fromCamera and fromGallery use it to turn Uris
     * into file paths and back.
     */
    private Media media;

    @Before
    public void mediaProvider() {
        // Registering under MediaStore's authority routes the app's media Uris to Media for this
        // test.
        media = Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    @Test
    public void cameraAndGalleryPhotosAreUploadedAndSentWithTheText() throws Exception {
        final DialogActivity dialog = openDialog(startMainSignedIn(), "Dmitry Volkov");

        // The camera photo is red and rotated 90 degrees; the gallery photo is blue, so the two
        // can be told apart after upload.
        File cameraFile = fromCamera(dialog, Color.RED, ExifInterface.ORIENTATION_ROTATE_90);
        fromGallery(dialog, Color.BLUE);
        // The camera's output file is deleted once it is attached, while each pending photo keeps
        // its own .tmp file. Two photos give two chips and two temp files.
        assertFalse(cameraFile.exists());
        assertEquals(2, chips(dialog).getChildCount());
        assertEquals(2, tmpFiles(dialog).size());

        type(dialog, "Our tent");
        tap(dialog.findViewById(R.id.sendButton));
        newest(dialog, "Our tent");

        assertEquals(0, chips(dialog).getChildCount());
        JSONArray photos = last("user_id=104").getJSONArray("attachments");
        assertEquals(2, photos.length());
        Bitmap first = uploaded(photos.getJSONObject(0));
        Bitmap second = uploaded(photos.getJSONObject(1));
        // The order of the attachments is not fixed, so the red picture is the one whose pixel at
        // (10, 10) has a red channel above 200.
        Bitmap red = Color.red(first.getPixel(10, 10)) > 200 ? first : second;
        Bitmap blue = red == first ? second : first;
        // The camera picture is turned upright by its EXIF orientation before it is sent.
        assertEquals(300, red.getWidth());
        assertEquals(400, red.getHeight());
        assertTrue(Color.blue(blue.getPixel(10, 10)) > 200);
    }

    @Test
    public void aClearedDraftHoldsNoPhotoAtOnce() throws Exception {
        final DialogActivity dialog = openDialog(startMainSignedIn(), "Dmitry Volkov");
        fromGallery(dialog, Color.BLUE);
        // the files' deletion waits until the check is done
        TestScheduler deletion = new TestScheduler();
        // The hook hands RxJava a TestScheduler in place of the computation scheduler, so the
        // deletion queues until triggerActions. The finally block removes the hook even if the
        // assertion fails.
        RxJavaHooks.setOnComputationScheduler(scheduler -> deletion);
        try {
            dialog.getPresenter().getSendingMessageDTO().clear();
            // The count is already 0 while the files still exist, so clearing does not wait for
            // the deletion.
            assertEquals(0, dialog.getPresenter().getSendingMessageDTO().getAttachedPhotoAmount());
        } finally {
            RxJavaHooks.setOnComputationScheduler(null);
        }
        deletion.triggerActions();
        // Once the queued actions run, every .tmp file in the cache directory goes.
        runUntil(() -> tmpFiles(dialog).isEmpty());
    }

    @Test
    public void aPhotoWhoseFileIsGoneIsLeftOutOfTheSend() throws Exception {
        DialogActivity dialog = openDialog(startMainSignedIn(), "Dmitry Volkov");
        fromGallery(dialog, Color.BLUE);
        // Removes the pending photo's file outside the app. The send still goes out, carrying only
        // the text, which newest confirms.
        assertTrue(tmpFiles(dialog).get(0).delete());

        type(dialog, "Just the text");
        tap(dialog.findViewById(R.id.sendButton));
        newest(dialog, "Just the text");
    }

    @Test
    public void clearingTheFirstOfTwoPhotosRemovesThatOneAndSendsTheOther() throws Exception {
        final DialogActivity dialog = openDialog(startMainSignedIn(), "Dmitry Volkov");
        fromCamera(dialog, Color.RED, ExifInterface.ORIENTATION_NORMAL);
        // Only one temp file exists at this point, so it belongs to the camera photo. The gallery
        // photo's file is then found by removing this one from the list.
        final File first = tmpFiles(dialog).get(0);
        fromGallery(dialog, Color.BLUE);
        List<File> files = tmpFiles(dialog);
        files.remove(first);
        final File second = files.get(0);
        Bitmap firstThumb = thumb(chips(dialog).getChildAt(0));
        Bitmap secondThumb = thumb(chips(dialog).getChildAt(1));

        // Chip 0 is the camera photo, the first one attached.
        tap(chips(dialog).getChildAt(0).findViewById(R.id.dialogMessageSendingContentClearButton));
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The loop waits until either file is gone, so the checks below can tell which one
                // was deleted.
                return !first.exists() || !second.exists();
            }
        });

        assertEquals(1, chips(dialog).getChildCount());
        assertFalse(first.exists());
        assertTrue(second.exists());
        // The cleared chip's thumbnail is recycled. The other thumbnail is kept as is and moves to
        // position 0.
        assertTrue(firstThumb.isRecycled());
        assertFalse(secondThumb.isRecycled());
        assertEquals(secondThumb, thumb(chips(dialog).getChildAt(0)));

        tap(dialog.findViewById(R.id.sendButton));
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chips(dialog).getChildCount() == 0;
            }
        });
        JSONArray photos = last("user_id=104").getJSONArray("attachments");
        assertEquals(1, photos.length());
        assertTrue(Color.blue(uploaded(photos.getJSONObject(0)).getPixel(10, 10)) > 200);
    }

    @Test
    public void aCancelledMissingOrUnreadablePictureAttachesNothing() throws Exception {
        DialogActivity dialog = openDialog(startMainSignedIn(), "Dmitry Volkov");

        // A cancelled camera result shows no toast; RESULT_OK without a written picture shows the
        // failure toast.
        shadowOf(dialog).receiveResult(pick(dialog, R.string.menu_attachments_camera).intent, Activity.RESULT_CANCELED, null);
        assertNull(ShadowToast.getLatestToast());

        shadowOf(dialog).receiveResult(pick(dialog, R.string.menu_attachments_camera).intent, Activity.RESULT_OK, null);
        assertEquals(dialog.getString(R.string.toast_failed_to_take_a_picture), ShadowToast.getTextOfLatestToast());

        // A gallery that hands out the picture's content but no file path for it.
        ShadowToast.reset();
        Uri cloud = Uri.parse("content://com.example.cloud/photos/7");
        shadowOf(dialog.getContentResolver()).registerInputStream(cloud, new ByteArrayInputStream(jpeg(Color.GREEN)));
        shadowOf(dialog).receiveResult(pick(dialog, R.string.menu_attachments_gallery).intent, Activity.RESULT_OK, new Intent().setData(cloud));
        assertEquals(dialog.getString(R.string.toast_failed_to_take_a_picture), ShadowToast.getTextOfLatestToast());

        assertEquals(0, chips(dialog).getChildCount());
        assertTrue(tmpFiles(dialog).isEmpty());
    }

    /** Takes a picture: the camera writes it through the Uri that the app's file became. */
    private File fromCamera(DialogActivity dialog, int color, int orientation) throws Exception {
        // The capture intent's EXTRA_OUTPUT Uri must have been issued by Media, through its call
        // method, or media.path could not map it back to the file whose EXIF is edited here.
        ShadowActivity.IntentForResult camera = pick(dialog, R.string.menu_attachments_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        put(dialog, output, color);
        File file = new File(media.path(output));
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        // The camera result carries no data, so the app has to read the file it named in
        // EXTRA_OUTPUT.
        attached(dialog, camera, null);
        return file;
    }

    /** Picks a picture in the gallery, which answers with its Uri. */
    private void fromGallery(DialogActivity dialog, int color) throws Exception {
        ShadowActivity.IntentForResult gallery = pick(dialog, R.string.menu_attachments_gallery);
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        assertEquals("image/*", gallery.intent.getType());
        // scan adds the path and returns a media Uri numbered by position: the first scan gives id
        // 1, which path maps back to index 0.
        Uri picture = media.scan(new File(dialog.getExternalFilesDir(null), "picture" + color + ".jpg").getPath());
        put(dialog, picture, color);
        attached(dialog, gallery, new Intent().setData(picture));
    }

    private static ShadowActivity.IntentForResult pick(DialogActivity dialog, int menuItem) {
        // Taps the attachment button, chooses the menu item by its title, and returns the request
        // the screen then started.
        tap(dialog.findViewById(R.id.dialog_messages_send_attachment_button));
        choose(dialog, menuItem);
        return shadowOf(dialog).getNextStartedActivityForResult();
    }

    /** Hands the picture back and waits until the app has written its temp file. */
    private static void attached(final DialogActivity dialog, ShadowActivity.IntentForResult request, Intent data) throws Exception {
        // Recording the count first makes runUntil wait for one more photo than before, not just
        // any nonzero count.
        final int before = dialog.getPresenter().getSendingMessageDTO().getAttachedPhotoAmount();
        shadowOf(dialog).receiveResult(request.intent, Activity.RESULT_OK, data);
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dialog.getPresenter().getSendingMessageDTO().getAttachedPhotoAmount() > before;
            }
        });
    }

    private static byte[] jpeg(int color) throws Exception {
        // A solid 400 by 300 picture at JPEG quality 90 keeps its colour channel far above the 200
        // threshold the tests check.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static void put(DialogActivity dialog, Uri picture, int color) throws Exception {
        // try-with-resources closes the stream, so the file is complete before the app or the EXIF
        // code reads it.
        try (OutputStream out = dialog.getContentResolver().openOutputStream(picture)) {
            out.write(jpeg(color));
        }
    }

    private static ViewGroup chips(DialogActivity dialog) {
        return (ViewGroup) dialog.findViewById(R.id.dialogContentAttachmentLayout);
    }

    private static Bitmap thumb(android.view.View chip) {
        return ((BitmapDrawable) ((ImageView) chip.findViewById(R.id.dialogMessageSendingContentImageView)).getDrawable()).getBitmap();
    }

    /** The pending photos' temp files (named by their id, with the default .tmp suffix). */
    private static List<File> tmpFiles(DialogActivity dialog) {
        List<File> files = new ArrayList<>();
        for (File file : dialog.getCacheDir().listFiles()) {
            // Only .tmp names count, so other files in the cache directory are ignored.
            if (file.getName().endsWith(".tmp")) files.add(file);
        }
        return files;
    }

    /** The uploaded picture, as VK serves it. */
    private static Bitmap uploaded(JSONObject attachment) throws Exception {
        assertEquals("photo", attachment.getString("type"));
        // The photo_604 URL is opened without a proxy, so the request goes straight to that
        // address.
        try (InputStream in = new URL(attachment.getJSONObject("photo").getString("photo_604")).openConnection(Proxy.NO_PROXY).getInputStream()) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** The platform's media provider, missing under Robolectric: scans a file (Android does so with a camera's file Uri for apps below API 30), gives its _data and opens it. */
    public static class Media extends ContentProvider {
        /**
         * A Uri's id is its 1-based position in this list, so a path scanned twice gets two ids.
         */
        private final List<String> paths = new ArrayList<>();

        Uri scan(String path) {
            paths.add(path);
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, paths.size());
        }

        String path(Uri uri) {
            // Maps an id back to its index; an id this provider never issued throws
            // IndexOutOfBoundsException.
            return paths.get((int) ContentUris.parseId(uri) - 1);
        }

        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, scan(path));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Projection and selection are ignored. The single _data row holding the file path is
            // what lets the app turn a gallery Uri into a file.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{path(uri)});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The mode is parsed as given, so the "w" that openOutputStream asks for writes the
            // real file that put fills.
            return ParcelFileDescriptor.open(new File(path(uri)), ParcelFileDescriptor.parseMode(mode));
        }

        /**
         * onCreate returns true so the provider counts as loaded; the remaining operations do
         * nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Robolectric's own shadow of getBitmap answers a blank 100x100 bitmap; this lets the platform's code decode the picture. */
    @Implements(MediaStore.Images.Media.class)
    public static class PlatformGetBitmap {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try {
                // directlyOn runs the real MediaStore method and bypasses this shadow. Failures
                // inside the reflective call come back wrapped in a RuntimeException.
                return Shadow.directlyOn(MediaStore.Images.Media.class, "getBitmap",
                        ReflectionHelpers.ClassParameter.from(ContentResolver.class, resolver),
                        ReflectionHelpers.ClassParameter.from(Uri.class, uri));
            } catch (RuntimeException e) {
                // Unwrapping the cause gives callers the IOException the platform method declares,
                // for example for a Uri that cannot be read.
                if (e.getCause() instanceof IOException) {
                    throw (IOException) e.getCause();
                }
                throw e;
            }
        }
    }
}
