/*
 * Opens seeded dialogs through the main screen and checks what each attachment row shows and does.
 * It covers the text on wall post, doc, audio and video cards, and forwards and wall posts that
 * keep their own attachments. It also covers audio playback through ShadowMediaPlayer and the
 * ACTION_VIEW intents for links, documents and the user's own profile. Rows are reached with
 * HistoryTest.row, where 0 is the newest. The attachment and message helpers build DTOs that are
 * added straight to an open DialogActivity, to cover cases the seed data lacks.
 */
package com.telmenex.vkfastmessenger.view.dialog;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.telmenex.vkfastmessenger.AppTestBase;
import com.telmenex.vkfastmessenger.R;
import com.telmenex.vkfastmessenger.dto.AttachmentDTO;
import com.telmenex.vkfastmessenger.dto.MessageDTO;
import com.telmenex.vkfastmessenger.utils.MessageDateFormat;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import static com.telmenex.vkfastmessenger.view.dialog.SendMessageTest.openDialog;
import static com.telmenex.vkfastmessenger.view.dialog.HistoryTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 14 and 15, and how each attachment type of job 3 is shown: audio, doc, wall post, video, forwards. */
public class AttachmentsTest extends AppTestBase {

    @Test
    public void eachAttachmentTypeIsShownInItsCard() throws Exception {
        Activity main = startMainSignedIn();
        DialogActivity pavel = openDialog(main, "Pavel Smirnov");
        // From newest to oldest, Pavel's three newest rows are a wall post with a photo inside its
        // content layout, a doc and an audio track.
        View wall = row(pavel, 0);
        assertEquals("Our camping spots for the summer", text(wall, R.id.dialog_message_attachment_link_desc_text_view));
        assertNotNull(wall.findViewById(R.id.dialogMessageAttachmentContentLinearLayout)
                .findViewById(R.id.dialog_message_content_photo_image_view));
        View doc = row(pavel, 1);
        assertEquals("route.png", text(doc, R.id.dialogMessageAttachmentDocTitleTextView));
        // The doc's size is shown in megabytes with two decimals, so a small file reads 0.00 Mb.
        assertEquals("0.00 Mb", text(doc, R.id.dialogMessageAttachmentSizeDocTextView));
        View audio = row(pavel, 2);
        assertEquals("The Pines", text(audio, R.id.audioArtistTextView));
        assertEquals("Evening by the river", text(audio, R.id.audioTitleTextView));
        // The duration is shown as minutes and seconds, so 00:12 is 12 seconds.
        assertEquals("00:12", text(audio, R.id.audioDurationTextView));

        View video = row(openDialog(main, "Olga Kuznetsova"), 0);
        assertEquals("Mountain road", text(video, R.id.dialogMessageAttachmentVideoTitleTextView));
        assertEquals("01:35", text(video, R.id.dialogMessageAttachmentVideoDurationTextView));
    }

    @Test
    public void durationsReadTheSameInEveryTimeZone() {
        // The default zone is saved here and restored in finally, so later tests keep the
        // machine's zone.
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
            // 125 s is 2 min 5 s. It must read 02:05 even in a zone offset by five and a half
            // hours.
            assertEquals("02:05", MessageDateFormat.getAudioDuration(125));
            // London kept summer time through the winter of 1970
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
            // 3725 s is 1 h 2 min 5 s, so an hour field appears: 01:02:05.
            assertEquals("01:02:05", MessageDateFormat.getAudioDuration(3725));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void eachForwardedMessageKeepsItsOwnAttachments() throws Exception {
        // Sends a message to user 104 through the test VK API, forwarding messages 3 and 5. This
        // makes it the newest row when Dmitry's dialog opens.
        vkApi("messages.send", "user_id=104&forward_messages=3,5&message=Both");
        ViewGroup forwards = (ViewGroup) row(openDialog(startMainSignedIn(), "Dmitry Volkov"), 0)
                .findViewById(R.id.embeddedLayout);

        // Both forwards sit in the row's embeddedLayout in the order given. Each one keeps its own
        // attachment inside its forwardedMessageEmbeddedLayout.
        assertEquals(2, forwards.getChildCount());
        View photo = forwards.getChildAt(0);
        assertEquals("Look at this view", text(photo, R.id.forwardedMessageBodyTextView));
        assertNotNull(photo.findViewById(R.id.forwardedMessageEmbeddedLayout).findViewById(R.id.dialog_message_content_photo_image_view));
        View doc = forwards.getChildAt(1);
        assertEquals("Here is the route", text(doc, R.id.forwardedMessageBodyTextView));
        assertEquals("route.png", text(doc.findViewById(R.id.forwardedMessageEmbeddedLayout), R.id.dialogMessageAttachmentDocTitleTextView));
    }

    @Test
    public void audioPlaysPausesAndResumesAndAnUnavailableFileIsReported() throws Exception {
        DialogActivity dialog = openDialog(startMainSignedIn(), "Pavel Smirnov");
        View audio = row(dialog, 2);
        ImageButton play = (ImageButton) audio.findViewById(R.id.audioPlayImageButton);
        DataSource file = DataSource.toDataSource("http://127.0.0.1:" + Integer.getInteger("vkapi.port", 18443) + "/files/evening_12.wav");

        // The IOException registered for this source makes the shadow player fail on this file.
        // The tap must end in the not-available toast.
        ShadowMediaPlayer.addException(file, new IOException());
        play.performClick();
        assertEquals(dialog.getString(R.string.toast_audio_file_not_available), ShadowToast.getTextOfLatestToast());

        // Clears the registered exception so that the next tap can load the file.
        ShadowMediaPlayer.resetStaticState();
        // MediaInfo(12000, 0) describes a 12 s track with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(file, new ShadowMediaPlayer.MediaInfo(12000, 0));
        play.performClick();
        // the track is prepared without holding the main thread, and starts once it is ready
        idleMainLooper();
        // Advancing the clock one second moves playback to 1000 ms, which the duration label shows
        // as 00:01 while playing.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(dialog.mediaPlayer.isPlaying());
        assertSame(dialog.getPauseDrawable(), play.getDrawable());
        assertTrue(audio.findViewById(R.id.audioSeekBar).isEnabled());
        assertEquals("00:01", text(audio, R.id.audioDurationTextView));

        // A second tap on the same row pauses and restores the play icon. A third tap resumes from
        // the paused position, so the position is still at least 1000 ms.
        play.performClick();
        assertFalse(dialog.mediaPlayer.isPlaying());
        assertSame(dialog.getPlayDrawable(), play.getDrawable());

        play.performClick();
        assertTrue(dialog.mediaPlayer.isPlaying());
        assertSame(dialog.getPauseDrawable(), play.getDrawable());
        assertTrue(dialog.mediaPlayer.getCurrentPosition() >= 1000);
    }

    @Test
    public void eachWallPostKeepsItsOwnAttachments() throws Exception {
        DialogActivity dialog = openDialog(startMainSignedIn(), "Pavel Smirnov");
        // Two wall posts go into one message: the first has no attachments and the second holds
        // one photo.
        AttachmentDTO second = attachment(AttachmentDTO.Type.WallPost, "");
        second.getAttachments().add(attachment(AttachmentDTO.Type.Photo, ""));
        dialog.addItem(message(attachment(AttachmentDTO.Type.WallPost, ""), second));

        ViewGroup posts = (ViewGroup) row(dialog, 0).findViewById(R.id.embeddedLayout);
        // Each post's content layout holds only its own attachments: 0 for the first post and 1
        // for the second.
        assertEquals(0, ((ViewGroup) posts.getChildAt(0).findViewById(R.id.dialogMessageAttachmentContentLinearLayout)).getChildCount());
        assertEquals(1, ((ViewGroup) posts.getChildAt(1).findViewById(R.id.dialogMessageAttachmentContentLinearLayout)).getChildCount());
    }

    @Test
    public void aSlowTrackDoesNotHoldTheScreenEachRowPlaysItsOwnAndARotationReleasesThePlayer() throws Exception {
        DialogActivity dialog = openDialog(startMainSignedIn(), "Pavel Smirnov");
        String files = "http://127.0.0.1:" + Integer.getInteger("vkapi.port", 18443) + "/files/";
        // The 12 s track takes 3000 ms to prepare, while the 5 s track needs no preparation time.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(files + "evening_12.wav"), new ShadowMediaPlayer.MediaInfo(12000, 3000));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(files + "morning_5.wav"), new ShadowMediaPlayer.MediaInfo(5000, 0));
        // The added message becomes row 0 and pushes Pavel's audio row from position 2 to position
        // 3.
        dialog.addItem(message(attachment(AttachmentDTO.Type.Audio, files + "morning_5.wav")));

        long before = SystemClock.uptimeMillis();
        row(dialog, 3).findViewById(R.id.audioPlayImageButton).performClick();
        // The click must return before the 3 s preparation could have elapsed, which shows the
        // preparation does not run inside the click.
        assertTrue(SystemClock.uptimeMillis() - before < 3000);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Tapping the other row while the first track is preparing or playing moves
        // dialog.mediaPlayer to the 5 s track.
        row(dialog, 0).findViewById(R.id.audioPlayImageButton).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // back to the first row: its track starts again, the other one is not just paused
        row(dialog, 3).findViewById(R.id.audioPlayImageButton).performClick();
        // Three seconds for the first track to prepare again, then one more second for it to be
        // playing.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(dialog.mediaPlayer.isPlaying());
        assertSame(dialog.getPauseDrawable(), ((ImageButton) row(dialog, 3).findViewById(R.id.audioPlayImageButton)).getDrawable());

        // The player is kept before recreate so its shadow can still be read after teardown. END
        // is the state MediaPlayer reaches after release.
        MediaPlayer player = dialog.mediaPlayer;
        dialog.recreate();
        idleMainLooper();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    /**
     * Builds a bare attachment with a type and URL. An empty URL is enough where only the layout
     * is checked.
     */
    private static AttachmentDTO attachment(AttachmentDTO.Type type, String url) {
        AttachmentDTO attachment = new AttachmentDTO();
        attachment.setType(type);
        attachment.setUrl(url);
        return attachment;
    }

    /** A message newer than the seed's, with these attachments. */
    private static MessageDTO message(AttachmentDTO... attachments) {
        // Only the id and the attachments are set; body, date and user are left unset.
        MessageDTO message = new MessageDTO();
        message.setId(1000);
        for (AttachmentDTO attachment : attachments) {
            message.getAttachments().add(attachment);
        }
        return message;
    }

    @Test
    public void linkDocumentAndOwnProfileOpenOutsideTheApp() throws Exception {
        Activity main = startMainSignedIn();
        DialogActivity maria = openDialog(main, "Maria Ivanova");
        // Maria's newest row is a link card with a title and a description.
        View link = row(maria, 0);
        assertEquals("Weather forecast", text(link, R.id.dialog_message_content_link_title_text_view));
        assertEquals("Sunny, 24 degrees", text(link, R.id.dialog_message_attachment_link_desc_text_view));
        tap(link);
        // The URL reaches the intent unchanged, keeping its + and its apostrophe.
        assertViewed("https://example.com/weather?place=St+John's", shadowOf(maria).getNextStartedActivity());

        DialogActivity pavel = openDialog(main, "Pavel Smirnov");
        // Tapping Pavel's doc card views the doc's file URL on the test server.
        tap(row(pavel, 1));
        assertViewed("http://127.0.0.1:" + Integer.getInteger("vkapi.port", 18443) + "/img/route_400.png",
                shadowOf(pavel).getNextStartedActivity());

        // The drawer item for the user's own account opens the VK profile page for OWNER_ID.
        main.findViewById(R.id.nav_ripple_my_vk_account).performClick();
        assertViewed("http://vk.com/id" + OWNER_ID, shadowOf(main).getNextStartedActivity());
    }

    /** Taps an attachment card (MaterialRippleLayout hands its click listener to its child). */
    static void tap(View row) {
        ((ViewGroup) row.findViewById(R.id.dialog_message_content_title_ripple)).getChildAt(0).performClick();
    }

    /**
     * Passes only for an ACTION_VIEW intent whose data string is exactly this URL.
     */
    private static void assertViewed(String url, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }
}
