/*
 * Taps the photo in the second-newest row of Maria's dialog and takes the Intent that the dialog
 * tried to start. It checks the Intent's imageUrl extra, then starts ImageViewerActivity from that
 * same Intent. Finally it waits until the viewer's ImageView holds the loaded picture.
 */
package com.telmenex.vkfastmessenger.view;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.telmenex.vkfastmessenger.AppTestBase;
import com.telmenex.vkfastmessenger.R;
import com.telmenex.vkfastmessenger.view.dialog.DialogActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static com.telmenex.vkfastmessenger.view.dialog.SendMessageTest.openDialog;
import static com.telmenex.vkfastmessenger.view.dialog.HistoryTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 13: a photo attachment tapped in a dialog opens in the image viewer. */
public class ImageViewerTest extends AppTestBase {

    @Test
    public void tappedPhotoOpensInTheImageViewer() throws Exception {
        DialogActivity dialog = openDialog(startMainSignedIn(), "Maria Ivanova");
        row(dialog, 1).findViewById(R.id.dialog_message_content_photo_image_view).performClick();
        Intent intent = shadowOf(dialog).getNextStartedActivity();
        // The test server's port comes from the vkapi.port system property, or 18443 when the
        // property is unset.
        String url = "http://127.0.0.1:" + Integer.getInteger("vkapi.port", 18443) + "/img/lake_604.png";
        assertEquals(url, intent.getStringExtra("imageUrl"));

        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
        final ImageView image = (ImageView) viewer.findViewById(R.id.activity_image_viewer_image_view);
        // runUntil keeps calling this until it returns true. The picture arrives asynchronously,
        // so an assertion right after setup would find no drawable.
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Picasso hands the picture over only as the clock moves on
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                return image.getDrawable() != null;
            }
        });

        // The toolbar title is "Image:" with the URL on the next line.
        assertEquals("Image:\n" + url, text(viewer.getWindow().getDecorView(), R.id.toolbar_title_text_view));
        // A width of 604 shows that the drawable is the bitmap decoded from the served picture.
        assertEquals(604, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }
}
