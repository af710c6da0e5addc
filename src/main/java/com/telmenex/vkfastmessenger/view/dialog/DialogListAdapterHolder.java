/*
 * Binds one row of the dialog message list, drawing a message either as a system-action row or as
 * a regular bubble with avatar, body, date, read mark, forwarded messages and attachments. setItem
 * is the entry point: it clears the embedded layout and refills it through bindForwardMessage and
 * bindAttachment, which recurse into nested forwards and wall posts and hand each attachment to a
 * bind method chosen by its type. Audio rows register their seek bar, duration label and play
 * button in durationBundleMap, where the play toggle and the once-a-second ticker find them to
 * repaint progress. The MediaPlayer and the last started URL are held on the activity.
 */
package com.telmenex.vkfastmessenger.view.dialog;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.telmenex.vkfastmessenger.MApplication;
import com.telmenex.vkfastmessenger.R;
import com.telmenex.vkfastmessenger.dto.AttachmentDTO;
import com.telmenex.vkfastmessenger.dto.MessageDTO;
import com.telmenex.vkfastmessenger.dto.UserDTO;
import com.telmenex.vkfastmessenger.utils.FirebaseManager;
import com.telmenex.vkfastmessenger.utils.MessageDateFormat;
import com.telmenex.vkfastmessenger.utils.PicassoLoader;
import com.telmenex.vkfastmessenger.utils.StringUtils;
import com.telmenex.vkfastmessenger.utils.ThrowableManager;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * View references are looked up once in the constructor, so rebinding a recycled row only rewrites
 * their contents and visibility; audio playback state in the fields further down stays with the
 * holder across rebinds.
 */
class DialogListAdapterHolder extends RecyclerView.ViewHolder {

    private final DialogActivity dialogActivity;
    /**
     * Read once when the holder is created; outgoing messages take their avatar from it, and if it
     * is null, ThrowableManager is given a NullPointerException while the avatar is not loaded.
     */
    private final UserDTO myProfile;

    private ImageView imageView;

    private TextView bodyTextView;
    private TextView dialogMessageDateTextView;
    private ImageView dialogMessageDoneImageView;
    private LinearLayout embeddedLayout;

    /**
     * Only bindSystemActionItem writes these four views, and only the regular branch of setItem
     * writes the bubble views above.
     */
    private TextView dialogMessageSystemTopTextView;
    private TextView dialogMessageSystemMiddleTextView;
    private TextView dialogMessageSystemBottomTextView;
    private TextView dialogMessageSystemDateTextView;

    DialogListAdapterHolder(DialogActivity dialogActivity, View itemView) {
        super(itemView);
        this.dialogActivity = dialogActivity;
        myProfile = (dialogActivity.getPresenter()).getMyProfile();
        imageView = (ImageView) itemView.findViewById(R.id.avatarDialogMessageImageView);

        bodyTextView = (TextView) itemView.findViewById(R.id.dialogMessageBodyTextView);
        dialogMessageDateTextView = (TextView) itemView.findViewById(R.id.dialogMessageDateTextView);
        dialogMessageDoneImageView = (ImageView) itemView.findViewById(R.id.dialogMessageDoneImageView);
        embeddedLayout = (LinearLayout) itemView.findViewById(R.id.embeddedLayout);

        dialogMessageSystemTopTextView = (TextView) itemView.findViewById(R.id.dialogMessageSystemTopTextView);
        dialogMessageSystemMiddleTextView = (TextView) itemView.findViewById(R.id.dialogMessageSystemMiddleTextView);
        dialogMessageSystemBottomTextView = (TextView) itemView.findViewById(R.id.dialogMessageSystemBottomTextView);
        dialogMessageSystemDateTextView = (TextView) itemView.findViewById(R.id.dialogMessageSystemDateTextView);
    }

    public void setItem(final IDialogActivityListAdapterItem dialogActivityListAdapterItem) {
        if (dialogActivityListAdapterItem instanceof DialogListAdapter.ProgressItem) {
        } else {
            // Any item that is not a ProgressItem is cast to MessageDTO; any other implementation
            // of the interface would throw ClassCastException here.
            final MessageDTO messageDTO = (MessageDTO) dialogActivityListAdapterItem;
            if (messageDTO.isSystemAction()) {
                bindSystemActionItem(messageDTO);
            } else {
                // The colour is chosen again on every bind because the row view is recycled;
                // without this, a highlight from a previously selected message would stay on the
                // next message bound to this row.
                int color = messageDTO.isSelected() ? R.color.message_selected : R.color.vk_clear;
                itemView.setBackgroundColor(ContextCompat.getColor(dialogActivity, color));
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Selection is kept on the DTO, not on the view, so it survives recycling;
                        // the toolbar is refreshed and the row is rebound so that setItem repaints
                        // the background from the new flag.
                        messageDTO.setSelected(!messageDTO.isSelected());

                        dialogActivity.processSpecialToolbar();
                        // getAdapterPosition is read at click time rather than captured at bind
                        // time, so it still names the right row if items were inserted above it
                        // after binding.
                        dialogActivity.notifyItemChanged(getAdapterPosition());
                    }
                });


                if (messageDTO.isOut()) {
                    if (myProfile == null) {
                        ThrowableManager.process(new NullPointerException());
                    } else {
                        PicassoLoader.load(dialogActivity, myProfile.getPhoto50URL(), imageView);
                    }
                } else {
                    // Incoming messages take the avatar from the sender on the DTO, so getUser
                    // must be non-null here.
                    PicassoLoader.load(dialogActivity, messageDTO.getUser().getPhoto50URL(), imageView);
                }

                setTextInTextViewIfNeeded(bodyTextView, messageDTO.getBody());
                dialogMessageDateTextView.setText(MessageDateFormat.getLong(messageDTO.getDate()));

                // Cleared before refilling because the row is recycled; otherwise the forwards and
                // attachments of the previous message would remain above the new ones.
                embeddedLayout.removeAllViews();

                // Forwards start at level 1, so even the first forwarded message is indented 30
                // px, while the message's own attachments use level 0 with no indent and are
                // appended after all forwards.
                bindForwardMessage(messageDTO, 1);
                bindAttachment(embeddedLayout, messageDTO.getAttachments(), 0);

                // The check mark is visible only for read messages and is hidden with GONE
                // otherwise.
                dialogMessageDoneImageView.setVisibility(messageDTO.isRead() ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Null, empty and whitespace-only strings hide the view; any other string is shown as given,
     * untrimmed, so "  " hides it while " hi " is shown with its spaces.
     */
    private void setTextInTextViewIfNeeded(TextView textView, String string) {
        if (string == null || string.trim().equals("")) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(string);
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The sender's name goes on top and the action text in the middle, and the bottom line is
     * hidden when there is no target text; the message's user must be non-null.
     */
    private void bindSystemActionItem(MessageDTO dialogMessageDTO) {
        UserDTO userDTO = dialogMessageDTO.getUser();

        dialogMessageSystemTopTextView.setText(userDTO.getFullName());
        dialogMessageSystemMiddleTextView.setText(dialogMessageDTO.getSystemActionString());

        setTextInTextViewIfNeeded(dialogMessageSystemBottomTextView, dialogMessageDTO.getSystemActionTargetString());
        dialogMessageSystemDateTextView.setText(MessageDateFormat.getLong(dialogMessageDTO.getDate()));
    }

    /**
     * Walks the forwards depth first: each forwarded message is appended to the holder's
     * embeddedLayout and its own forwards follow it at level + 1, so nesting appears only as a 30
     * px per level left margin. For example, if A forwards B and B forwards C, embeddedLayout gets
     * B at 30 px and then C at 60 px. Each forward's attachments go into that forward's own
     * inflated layout rather than into embeddedLayout.
     */
    private void bindForwardMessage(MessageDTO dialogMessageDTO, int level) {
        Collection<MessageDTO> forwards = dialogMessageDTO.getForwards();

        for (MessageDTO forwardedMessage : forwards) {

            // Inflating with a null parent drops the layout params of the XML root, so the params
            // built below supply the width and margin.
            View forwardedView = dialogActivity.getLayoutInflater().inflate(R.layout.dialog_message_content_forward, null);

            UserDTO userDTO = forwardedMessage.getUser();
            ViewGroup userLayout = ((ViewGroup) forwardedView.findViewById(R.id.dialog_message_content_forward_user_layout));

            // A forward without user data hides the whole name and avatar strip rather than
            // showing it blank.
            if (userDTO.isEmpty()) {
                userLayout.setVisibility(View.GONE);
            } else {
                TextView userTextView = (TextView) forwardedView.findViewById(R.id.forwardedMessageUserNameTextView);
                userTextView.setText(userDTO.getFullName());

                ImageView forwardedMessageUserAvatarImageView = (ImageView) forwardedView.findViewById(R.id.forwardedMessageUserAvatarImageView);
                PicassoLoader.load(dialogActivity, userDTO.getPhoto50URL(), forwardedMessageUserAvatarImageView);

                userLayout.setVisibility(View.VISIBLE);
            }

            // The forward body is set as given, even when it is empty, whereas setItem hides a
            // blank main body.
            TextView forwardedMessageBodyTextView = (TextView) forwardedView.findViewById(R.id.forwardedMessageBodyTextView);
            forwardedMessageBodyTextView.setText(forwardedMessage.getBody());

            TextView forwardedMessageDateTextView = (TextView) forwardedView.findViewById(R.id.forwardedMessageDateTextView);
            forwardedMessageDateTextView.setText(MessageDateFormat.getLong(forwardedMessage.getDate()));


            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Pixels, not dp: level 1 gives 30 px and level 2 gives 60 px.
            lParams.leftMargin = 30 * level;

            embeddedLayout.addView(forwardedView, lParams);

            bindForwardMessage(forwardedMessage, level + 1);

            if (forwardedMessage.getAttachments().size() > 0) {
                LinearLayout forwardedMessageEmbeddedLayout = (LinearLayout) forwardedView.findViewById(R.id.forwardedMessageEmbeddedLayout);
                bindAttachment(forwardedMessageEmbeddedLayout, forwardedMessage.getAttachments(), 0);
            }
        }
    }

    /**
     * A null collection adds nothing. Photo and Sticker share bindPhoto, and a type that matches
     * none of the branches adds no view. level is used only by wall posts, for their margin and
     * for the level of the attachments they contain.
     */
    private void bindAttachment(LinearLayout parentLayout, Collection<AttachmentDTO> attachmentDTOList, int level) {
        if (attachmentDTOList != null) {
            for (AttachmentDTO item : attachmentDTOList) {
                AttachmentDTO.Type type = item.getType();

                if (type == AttachmentDTO.Type.WallPost) {
                    bindWallPost(parentLayout, item, level);
                } else if (type == AttachmentDTO.Type.Link) {
                    bindLink(parentLayout, item);
                } else if (type == AttachmentDTO.Type.Photo || type == AttachmentDTO.Type.Sticker) {
                    bindPhoto(parentLayout, item);
                } else if (type == AttachmentDTO.Type.Audio) {
                    bindAudio(parentLayout, item);
                } else if (type == AttachmentDTO.Type.Video) {
                    bindVideo(parentLayout, item);
                } else if (type == AttachmentDTO.Type.Document) {
                    bindDocument(parentLayout, item);
                }
            }
        }
    }

    /**
     * The size is treated as bytes and divided by 1024 twice in float, so 1572864 becomes 1.5 and
     * is shown as "1.50 Mb". String.format uses the default locale, so the decimal separator can
     * be a comma.
     */
    private void bindDocument(LinearLayout parentLayout, AttachmentDTO documentDTO) {
        View nView = dialogActivity.getLayoutInflater().inflate(R.layout.dialog_message_content_doc, null);

        TextView dialogMessageAttachmentDocTitleTextView = (TextView) nView.findViewById(R.id.dialogMessageAttachmentDocTitleTextView);
        dialogMessageAttachmentDocTitleTextView.setText(documentDTO.getTitle());

        ImageView imageView = (ImageView) nView.findViewById(R.id.dialogMessageAttachmentDocImageView);
        PicassoLoader.load(dialogActivity, documentDTO.getImageUrl(),imageView);
        // A click handler is attached only when the document URL is non-empty, and it opens the
        // URL through an ACTION_VIEW intent.
        buildRippleLayoutToOpenUrl(nView, documentDTO.getUrl(), false);

        float size = documentDTO.getSize() / 1024f / 1024f;

        TextView dialogMessageAttachmentSizeDocTextView = (TextView) nView.findViewById(R.id.dialogMessageAttachmentSizeDocTextView);
        dialogMessageAttachmentSizeDocTextView.setText(String.format("%.2f Mb", size));

        parentLayout.addView(nView);
    }

    private void bindVideo(LinearLayout parentLayout, AttachmentDTO videoDTO) {
        View nView = dialogActivity.getLayoutInflater().inflate(R.layout.dialog_message_content_video, null);

        TextView dialogMessageAttachmentVideoTitleTextView = (TextView) nView.findViewById(R.id.dialogMessageAttachmentVideoTitleTextView);
        dialogMessageAttachmentVideoTitleTextView.setText(videoDTO.getTitle());

        ImageView dialogMessageAttachmentVideoImageView = (ImageView) nView.findViewById(R.id.dialogMessageAttachmentVideoImageView);
        PicassoLoader.load(dialogActivity, videoDTO.getImageUrl(), dialogMessageAttachmentVideoImageView);

        TextView dialogMessageAttachmentVideoDurationTextView = (TextView) nView.findViewById(R.id.dialogMessageAttachmentVideoDurationTextView);
        // The duration goes through the same formatter as audio, so it is in seconds, the unit the
        // audio seek bar also uses.
        dialogMessageAttachmentVideoDurationTextView.setText(MessageDateFormat.getAudioDuration(videoDTO.getDuration()));

        parentLayout.addView(nView);
    }

    /**
     * A top-level wall post has level 0 and no margin; its own attachments are bound into its
     * content layout at level + 1, so a wall post inside it is indented 30 px. Unlike
     * bindForwardMessage's attachment check, this one also allows a null list.
     */
    private void bindWallPost(LinearLayout parentLayout, AttachmentDTO wallPostDTO, int level) {
        View nView = dialogActivity.getLayoutInflater().inflate(R.layout.dialog_message_content_attachment, null);

        TextView dialogMessageAttachmentTextTextView = (TextView) nView.findViewById(R.id.dialog_message_attachment_link_desc_text_view);
        dialogMessageAttachmentTextTextView.setText(wallPostDTO.getText());

        TextView dialogMessageAttachmentDateTextView = (TextView) nView.findViewById(R.id.dialogMessageAttachmentDateTextView);
        dialogMessageAttachmentDateTextView.setText(MessageDateFormat.getLong(wallPostDTO.getWallPostDate()));

        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lParams.leftMargin = 30 * level;

        parentLayout.addView(nView, lParams);

        if (wallPostDTO.getAttachments() != null && wallPostDTO.getAttachments().size() > 0) {
            LinearLayout dialogMessageAttachmentContentLinearLayout = (LinearLayout) nView.findViewById(R.id.dialogMessageAttachmentContentLinearLayout);
            bindAttachment(dialogMessageAttachmentContentLinearLayout, wallPostDTO.getAttachments(), level + 1);
        }
    }

    private void bindLink(LinearLayout parentLayout, AttachmentDTO linkDTO) {
        View nView = dialogActivity.getLayoutInflater().inflate(R.layout.dialog_message_content_link, null);

        TextView dialogMessageAttachmentLinkTitleTextView = (TextView) nView.findViewById(R.id.dialog_message_content_link_title_text_view);
        dialogMessageAttachmentLinkTitleTextView.setText(linkDTO.getTitle());

        buildRippleLayoutToOpenUrl(nView, linkDTO.getUrl(), false);

        TextView dialogMessageAttachmentLinkDescriptionTextView = (TextView) nView.findViewById(R.id.dialog_message_attachment_link_desc_text_view);
        dialogMessageAttachmentLinkDescriptionTextView.setText(linkDTO.getDescription());

        ImageView dialogMessageAttachmentLinkImageView = (ImageView) nView.findViewById(R.id.dialogMessageAttachmentLinkImageView);
        // getImageUrl must be non-null here; an empty URL hides the preview instead of loading
        // into it.
        boolean urlIsEmpty = linkDTO.getImageUrl().isEmpty();
        if (urlIsEmpty) {
            dialogMessageAttachmentLinkImageView.setVisibility(View.GONE);
        } else {
            PicassoLoader.load(dialogActivity, linkDTO.getImageUrl(), dialogMessageAttachmentLinkImageView);
            dialogMessageAttachmentLinkImageView.setVisibility(View.VISIBLE);
        }

        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        parentLayout.addView(nView, lParams);
    }

    /**
     * The same URL is both the image shown and, with isPhoto true, the one opened in the
     * activity's image viewer on tap; stickers take this path too.
     */
    private void bindPhoto(LinearLayout parentLayout, AttachmentDTO photoDTO) {
        View nView = dialogActivity.getLayoutInflater().inflate(R.layout.dialog_message_content_photo, null);

        ImageView imageView = (ImageView) nView.findViewById(R.id.dialog_message_content_photo_image_view);
        PicassoLoader.load(dialogActivity, photoDTO.getUrl(), imageView);
        buildRippleLayoutToOpenUrl(nView, photoDTO.getUrl(), true);

        parentLayout.addView(nView);
    }

    /**
     * The seek bar max is the duration in seconds, which matches the ticker setting progress to
     * milliseconds / 1000. The bar starts disabled and is enabled by the ticker only while the
     * player is playing.
     */
    private void bindAudio(LinearLayout parentLayout, final AttachmentDTO audioDTO) {
        View nView = dialogActivity.getLayoutInflater().inflate(R.layout.dialog_message_content_audio, null);

        TextView audioArtistTextView = (TextView) nView.findViewById(R.id.audioArtistTextView);
        audioArtistTextView.setText(audioDTO.getArtist());

        TextView audioTitleTextView = (TextView) nView.findViewById(R.id.audioTitleTextView);
        audioTitleTextView.setText(audioDTO.getTitle());

        TextView audioDurationTextView = (TextView) nView.findViewById(R.id.audioDurationTextView);
        audioDurationTextView.setText(MessageDateFormat.getAudioDuration(audioDTO.getDuration()));

        SeekBar audioSeekBar = (SeekBar) nView.findViewById(R.id.audioSeekBar);
        audioSeekBar.setMax(audioDTO.getDuration());
        audioSeekBar.setEnabled(false);

        // Created on the first audio bind of this holder and keyed by AttachmentDTO, so binding an
        // equal attachment again points its entry at the newly inflated views; the toggle, the
        // prepared callback and the ticker all find rows here.
        if (durationBundleMap == null) {
            durationBundleMap = new HashMap<>();
        }

        ImageButton audioPlayImageButton = (ImageButton) nView.findViewById(R.id.audioPlayImageButton);
        audioPlayImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processMediaPlayer(audioDTO);
            }
        });

        durationBundleMap.put(audioDTO, new DurationBundle(audioSeekBar, audioDurationTextView, audioPlayImageButton));

        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // setMargins takes pixels: 4 on every side.
        lParams.setMargins(4, 4, 4, 4);
        parentLayout.addView(nView, lParams);
    }

    /**
     * The three views of one audio row that playback updates, stored together so that one map
     * lookup reaches all of them.
     */
    private static class DurationBundle {
        SeekBar seekBar;
        TextView textView;
        ImageButton playButton;

        DurationBundle(SeekBar seekBar, TextView textView, ImageButton playButton) {
            this.seekBar = seekBar;
            this.textView = textView;
            this.playButton = playButton;
        }
    }

    /**
     * Milliseconds, as returned by getCurrentPosition; stored on pause and on a user seek, and
     * passed to seekTo when the same URL is resumed.
     */
    private int playBackPosition = 0;

    /**
     * Handler() binds to the looper of the thread that creates it, which is the UI thread because
     * creation happens in the prepared callback.
     */
    private Handler durationHandler;
    private Runnable durationRunnable;
    private Map<AttachmentDTO, DurationBundle> durationBundleMap;

    /**
     * The player lives on the activity and is created lazily on first use, so holders share it,
     * and with it the URL it last started (lastPlayedURL). playBackPosition is kept per holder.
     * durationBundleMap must already hold an entry for audioDTO; bindAudio registers it before the
     * click listener can fire.
     */
    private void processMediaPlayer(AttachmentDTO audioDTO) {
        MediaPlayer mediaPlayer = dialogActivity.mediaPlayer;
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            dialogActivity.mediaPlayer = mediaPlayer;
        }

        try {
            // When the tap is for the URL started last, it toggles: a pause stores the position,
            // and a resume seeks there first, so pausing at 42000 ms makes the next tap seek to
            // 42000 and start. Any other URL, including the first tap while lastPlayedURL is
            // empty, loads a new source. lastPlayedURL must be non-null.
            if (!dialogActivity.lastPlayedURL.isEmpty() && dialogActivity.lastPlayedURL.equals(audioDTO.getUrl())) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    playBackPosition = mediaPlayer.getCurrentPosition();
                    durationBundleMap.get(audioDTO).playButton.setImageDrawable(dialogActivity.getPlayDrawable());
                    FirebaseManager.logMessagesMediaPlayerPause();
                } else {
                    mediaPlayer.seekTo(playBackPosition);
                    mediaPlayer.start();
                    durationBundleMap.get(audioDTO).playButton.setImageDrawable(dialogActivity.getPauseDrawable());
                    FirebaseManager.logMessagesMediaPlayerSeekAndStart();
                }
            } else {
                // reset() returns a used player to the idle state; setDataSource is only accepted
                // there. prepareAsync() does not hold up the main thread: playback starts once the
                // source is ready, and a source that fails then is reported like an IOException.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(audioDTO.getUrl());
                // The player is shared by all holders, so setting the listeners on each new load
                // replaces earlier ones and makes this holder's row the one the prepared callback
                // updates.
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        durationBundleMap.get(audioDTO).playButton.setImageDrawable(dialogActivity.getPauseDrawable());
                        processMediaPlayerDurationSection(audioDTO);
                        // Set only after start succeeds, so a failed source leaves the previous URL
                        // as the toggle target.
                        dialogActivity.lastPlayedURL = audioDTO.getUrl();
                        FirebaseManager.logMessagesMediaPlayerStart();
                    }
                });
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // an OnCompletionListener.
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        MApplication.toast(R.string.toast_audio_file_not_available);
                        return true;
                    }
                });
                mediaPlayer.prepareAsync();
            }
        } catch (IOException e) {
            MApplication.toast(R.string.toast_audio_file_not_available);
        }
    }

    /**
     * Keeps one ticker per holder by cancelling the previous runnable before replacing it. The
     * runnable reposts itself every 1000 ms for as long as the activity's player exists; onDestroy
     * releases it and sets it null, which ends the ticker.
     */
    private void processMediaPlayerDurationSection(final AttachmentDTO audioDTO) {
        if (durationHandler != null) {
            if (durationRunnable != null) {
                durationHandler.removeCallbacks(durationRunnable);
            }
        } else {
            durationHandler = new Handler();
        }
        durationRunnable = new Runnable() {
            @Override
            public void run() {
                if (dialogActivity != null) {
                    final MediaPlayer mediaPlayer = dialogActivity.mediaPlayer;
                    if (dialogActivity.mediaPlayer != null) {
                        // Milliseconds are turned into whole seconds, the unit of the seek bar
                        // max: 65400 ms gives 65, which is both the label text and the progress.
                        int mCurrentPosition = dialogActivity.mediaPlayer.getCurrentPosition() / 1000;
                        durationBundleMap.get(audioDTO).textView
                                .setText(MessageDateFormat.getAudioDuration(mCurrentPosition));
                        durationBundleMap.get(audioDTO).seekBar
                                .setProgress(mCurrentPosition);

                        // The listener is replaced on every tick. It seeks only on user drags,
                        // turning seconds back into milliseconds, so progress 30 seeks to 30000
                        // ms, and it stores the new position for the next resume.
                        durationBundleMap.get(audioDTO).seekBar
                                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                    @Override
                                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                        if (dialogActivity.mediaPlayer != null && fromUser) {
                                            dialogActivity.mediaPlayer.seekTo(progress * 1000);
                                            playBackPosition = mediaPlayer.getCurrentPosition();
                                        }
                                    }

                                    @Override
                                    public void onStartTrackingTouch(SeekBar seekBar) {
                                        /// NOP
                                    }

                                    @Override
                                    public void onStopTrackingTouch(SeekBar seekBar) {
                                        //NOP
                                    }
                                });

                        // Dragging is allowed only while playing; when paused, the bar is disabled
                        // but the ticker keeps running while the player exists.
                        durationBundleMap.get(audioDTO).seekBar
                                .setEnabled(mediaPlayer.isPlaying());

                        // The icon follows isPlaying on each tick rather than the last tap on this
                        // row.
                        durationBundleMap.get(audioDTO).playButton
                                .setImageDrawable(mediaPlayer.isPlaying() ? dialogActivity.getPauseDrawable() : dialogActivity.getPlayDrawable());
                        durationHandler.postDelayed(this, 1000);
                    }
                }
            }
        };

        // Click and prepared callbacks run on the UI thread, so this first tick runs at once, before
        // the loop below. The loop then sets every registered row, including the one just started,
        // to a play icon, a disabled bar and its full duration. The next tick, one second later,
        // repaints the playing row.
        dialogActivity.runOnUiThread(durationRunnable);
        for (Map.Entry<AttachmentDTO, DurationBundle> pair : durationBundleMap.entrySet()) {
            pair.getValue().playButton.setImageDrawable(dialogActivity.getPlayDrawable());
            pair.getValue().seekBar.setEnabled(false);
            pair.getValue().seekBar.setProgress(0);
            pair.getValue().textView
                    .setText(MessageDateFormat.getAudioDuration(pair.getKey().getDuration()));
        }
    }


    /**
     * A null or empty URL returns before a listener is attached. Photos open in the activity's
     * image viewer; any other URL goes through an ACTION_VIEW intent, and a RuntimeException such
     * as ActivityNotFoundException, when no app handles the URL, is caught and passed to
     * ThrowableManager.
     */
    private void buildRippleLayoutToOpenUrl(View view, final String url, final boolean isPhoto) {
        if (StringUtils.isNullSafeEmpty(url)) {
            return;
        }

        // Each layout passed here, that is the document, link and photo layouts, must contain a
        // MaterialRippleLayout with this id.
        MaterialRippleLayout titleRippleLayout = (MaterialRippleLayout) view.findViewById(R.id.dialog_message_content_title_ripple);
        titleRippleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (isPhoto) {
                        dialogActivity.startImageViewer(url);
                        FirebaseManager.logMessageViewUri("image");
                    } else {
                        dialogActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        FirebaseManager.logMessageViewUri("other");
                    }
                } catch (RuntimeException ex) {
                    ThrowableManager.process(ex);
                }
            }
        });
    }
}
