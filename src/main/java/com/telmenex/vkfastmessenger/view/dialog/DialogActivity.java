/*
 * Runs the chat screen for one conversation: it shows the message list, builds and sends a message
 * with photo, reply and forwarded attachments, and acts on selected messages (reply, forward,
 * delete). onCreate binds the views, then takes one of two paths. It either starts from the
 * intent's dialogDTO and historyForwardIDs, or, when isRealStart() is false, redraws the
 * attachments the presenter kept; only after that is the toolbar filled and loading started. The
 * presenter owns the message being composed, the thumbnails and the result code, and calls back
 * into the IDialogView methods here. Photos arrive through onActivityResult, and each photo's tmp
 * file id is tracked in the static tmpBitmapFileIds map.
 */
package com.telmenex.vkfastmessenger.view.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telmenex.vkfastmessenger.MApplication;
import com.telmenex.vkfastmessenger.R;
import com.telmenex.vkfastmessenger.dto.DialogDTO;
import com.telmenex.vkfastmessenger.dto.MessageDTO;
import com.telmenex.vkfastmessenger.dto.SendingMessageDTO;
import com.telmenex.vkfastmessenger.dto.UserDTO;
import com.telmenex.vkfastmessenger.presenter.dialog.DialogPresenter;
import com.telmenex.vkfastmessenger.presenter.dialog.IDialogPresenter;
import com.telmenex.vkfastmessenger.utils.BackgroundImageViewApplier;
import com.telmenex.vkfastmessenger.utils.BitmapUtils;
import com.telmenex.vkfastmessenger.utils.FirebaseManager;
import com.telmenex.vkfastmessenger.utils.NetworkChangedReceiver;
import com.telmenex.vkfastmessenger.utils.PathUtil;
import com.telmenex.vkfastmessenger.utils.PicassoLoader;
import com.telmenex.vkfastmessenger.utils.StringUtils;
import com.telmenex.vkfastmessenger.utils.ThrowableManager;
import com.telmenex.vkfastmessenger.view.BasePresenterActivity;
import com.telmenex.vkfastmessenger.view.ImageViewerActivity;
import com.telmenex.vkfastmessenger.view.dialog.forward.ForwardDialog;
import com.telmenex.vkfastmessenger.view.settings.BackgroundActivity;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public class DialogActivity extends BasePresenterActivity<IDialogPresenter> implements IDialogView, EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {

    /**
     * Request codes for startActivityForResult. onActivityResult routes on them and treats every
     * code other than the background one as a photo source, so each value must stay distinct.
     */
    private static final int CAMERA_REQUEST_CODE = 10;
    private static final int GALLERY_REQUEST_CODE = 20;
    private static final int BACKGROUND_REQUEST_CODE = 30;
    /**
     * Tmp file id of each pending photo, keyed by the thumbnail the presenter keeps. Static, like
     * the parked presenter, so the rebuilt clear buttons still find their photo after a rotation.
     */
    private static final Map<Bitmap, UUID> tmpBitmapFileIds = new WeakHashMap<>();
    /**
     * Shared audio player. onDestroy releases it and sets it to null, so any code using it has to
     * allow for null.
     */
    MediaPlayer mediaPlayer;
    /**
     * The URL the shared player last started, so every row toggles only its own track.
     */
    String lastPlayedURL = "";
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.toolbar_image_view)
    ImageView toolbarImageView;
    @Bind(R.id.toolbar_online_status_text_view)
    TextView toolbarOnlineStatusTextView;
    @Bind(R.id.full_progress_bar)
    ProgressBar fullProgressBar;
    @Bind(R.id.dialogMessagesRecyclerView)
    RecyclerView recyclerView;
    @Bind(R.id.messageEditText)
    EmojiconEditText messageEditText;
    @Bind(R.id.infoLayout)
    LinearLayout infoLayout;
    @Bind(R.id.infoTextView)
    TextView infoTextView;
    @Bind(R.id.sendLayout)
    ViewGroup sendLayout;
    @Bind(R.id.dialog_messages_send_attachment_button)
    ImageButton attachmentButton;
    @Bind(R.id.activity_dialog_special_toolbar)
    ViewGroup dialogMessagesHeaderButtonPanelLayout;
    @Bind(R.id.dialogContentAttachmentLayout)
    ViewGroup dialogContentAttachmentLayout;
    @Bind(R.id.focusButton)
    Button focusButton;
    /**
     * Non-null only while the forward dialog is shown. onForwardButtonClick sets it and
     * onDismissForwardDialog clears it; onDestroy reads it to record whether the dialog must be
     * reopened.
     */
    private ForwardDialog forwardDialog;
    /**
     * Created only on a real start. After a recreation it stays null and nothing is registered.
     */
    private NetworkChangedReceiver networkChangedReceiver;
    private DialogActivityEmojiAdapter dialogActivityEmojiAdapter;
    /**
     * Captured in onCreateOptionsMenu. It is null until the menu exists, which is why setMuted
     * checks it.
     */
    private MenuItem muteMenuItem;
    /**
     * Both drawables are loaded at the end of onCreate, so the getters below return null before
     * that point.
     */
    private Drawable playDrawable;
    private Drawable pauseDrawable;

    public Drawable getPlayDrawable() {
        return playDrawable;
    }

    public Drawable getPauseDrawable() {
        return pauseDrawable;
    }

    @Override
    public IDialogPresenter createPresenter() {
        return new DialogPresenter();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before the layout is set. It is null when the extra is absent, and forwardWasPicked
        // leaves the extra out when no message was selected.
        final int[] forwardedArray = getIntent().getIntArrayExtra("historyForwardIDs");

        setContentView(R.layout.activity_dialog);
        // Must follow setContentView, because the binder requires every bound view to exist
        // already.
        ButterKnife.bind(this);
        // The adapter is installed before the presenter is used, because later steps reach it
        // through getRecyclerAdapter.
        initRecyclerView();
        // The focus button takes the initial focus, so the message field does not start out
        // focused.
        focusButton.requestFocus();

        dialogActivityEmojiAdapter = new DialogActivityEmojiAdapter(this);
        // Long clicks are turned off here, but initSendEditTextMenu later sets a long-click
        // listener, which makes the field long-clickable again. As a result, a long press opens
        // the custom copy/paste popup instead of the default behaviour.
        messageEditText.setLongClickable(false);


        // A real start reads the dialog from the intent. Otherwise the presenter already holds the
        // dialog and the pending attachments, and they are only redrawn.
        if (isRealStart()) {
            onCreateRealStart(forwardedArray);
            FirebaseManager.logActivityStart(this);
        } else {
            onCreateUnrealStart();
        }

        // Runs after the branch above, because on a real start the presenter must first receive
        // its DialogDTO. The toolbar's title, photo, chat flag and the message load all depend on
        // it.
        initToolbar();
        initAttachmentMenu();
        initSendEditTextMenu();
        getPresenter().loadMessages();

        playDrawable = ContextCompat.getDrawable(this, R.drawable.ic_play_arrow_white_24dp);
        pauseDrawable = ContextCompat.getDrawable(this, R.drawable.ic_pause_white_24dp);
    }

    /**
     * An empty photo URL hides the avatar. A chat hides the online-status line; a one-to-one
     * dialog shows it using the presenter's status for that user.
     */
    private void initToolbar() {
        final String photoUrl = getPresenter().getPhotoUrl();
        if (photoUrl.isEmpty()) {
            toolbarImageView.setVisibility(View.GONE);
        } else {
            PicassoLoader.load(this, getPresenter().getPhotoUrl(), toolbarImageView);
            toolbarImageView.setVisibility(View.VISIBLE);
        }
        setToolbarForNotMainActivity(getPresenter().getTitle());
        if (getPresenter().isChat()) {
            toolbarOnlineStatusTextView.setVisibility(View.GONE);
        } else {
            setToolbarOnlineStatus(getPresenter().getUserOnlineStatus());
            toolbarOnlineStatusTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts a new session. The result defaults to canceled, the presenter cache is cleared, and
     * the list stays hidden behind the full progress bar until completeLoading runs. The network
     * receiver's runnable clears the info text.
     */
    private void onCreateRealStart(final int[] forwardedArray) {
        getPresenter().setResult(Activity.RESULT_CANCELED, false);
        getPresenter().clearCache();
        final DialogDTO dialogDTO = (DialogDTO) getIntent().getSerializableExtra("dialogDTO");
        getPresenter().setCurrentDialogDTO(dialogDTO);
        showFullProgressBar();
        networkChangedReceiver = new NetworkChangedReceiver(this, new Runnable() {
            @Override
            public void run() {
                showInfoText("");
            }
        });

        // Each id becomes a bare MessageDTO that has only its id and the forwarded flag; for
        // example, [5, 9] yields two forward attachments. initialLoading true builds each view
        // without checking the forwarded list, and the DTO is added to that list afterwards.
        if (forwardedArray != null) {
            for (final int historyId : forwardedArray) {
                final MessageDTO messageDTO = new MessageDTO();
                messageDTO.setId(historyId);
                messageDTO.setForwarded(true);
                createAttachmentContent(true, messageDTO, null, false);
                getSendingMessageDTO().getForwarded().add(messageDTO);
            }
        }
    }

    /**
     * Copies the result code kept by the presenter onto the new activity, then redraws the pending
     * attachments. Thumbnails are passed with addThumbNailToPresenter false, so they are not added
     * to the presenter or the id map a second time. The forward dialog is reopened if onDestroy
     * recorded it as shown.
     */
    private void onCreateUnrealStart() {
        setResult(getPresenter().getResult());
        getPresenter().clearCounter();
        for (final MessageDTO messageDTO : getSendingMessageDTO().getForwarded()) {
            createAttachmentContent(true, messageDTO, null, false);
        }
        for (final Bitmap bitmap : getPresenter().getThumbNails()) {
            createAttachmentContent(true, null, bitmap, false);
        }
        if (getPresenter().isForwardDialogVisible()) {
            onForwardButtonClick();
        }
    }

    @Override
    protected void onDestroy() {

        // The player is released also when the activity is recreated for a configuration change,
        // since the new instance has no reference to it.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (Exception e) {
                ThrowableManager.process(e);
            }
        }
        // On a configuration change, the open state of the forward dialog is stored in the
        // presenter and the dialog is dismissed, so it does not stay tied to the window being
        // destroyed. onCreateUnrealStart shows it again.
        if (isChangingConfigurations()) {
            getPresenter().setForwardDialogVisible(forwardDialog != null);
            if (forwardDialog != null) {
                forwardDialog.dismiss();
            }
        }

        // Null after a recreation, since only a real start creates a receiver.
        if (networkChangedReceiver != null) {
            networkChangedReceiver.unregisterReceiver();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // Results other than OK are ignored. A background result only reapplies the background;
        // every other request code takes the photo path.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == BACKGROUND_REQUEST_CODE) {
                applyBackground();
            } else {
                Bitmap bitmap = null;
                try {
                    if (requestCode == CAMERA_REQUEST_CODE) {
                        // The camera writes to the file passed as EXTRA_OUTPUT in processCamera.
                        // If that file is missing, bitmap stays null and the failure toast at the
                        // end is shown.
                        if (getCameraUriFile().exists()) {
                            try {
                                // Running out of memory while decoding the full-size photo is
                                // reported with a toast, and the handler returns early, skipping
                                // the null check below.
                                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.fromFile(getCameraUriFile()));
                            } catch (OutOfMemoryError error) {
                                MApplication.toast(R.string.toast_failed_to_take_a_picture);
                                ThrowableManager.process(error);
                                return;
                            }
                            // The orientation is read from the file, so this step must run before
                            // the delete below.
                            bitmap = BitmapUtils.adjustOrientation(getCameraUriFile().getAbsolutePath(), bitmap);
                            // A failed delete is only reported; the photo is still attached.
                            if (!getCameraUriFile().delete()) {
                                //TODO сделать обработчик удаления файла
                                ThrowableManager.process(new RuntimeException("The camera picture file was not deleted"));
                            }
                            FirebaseManager.logMessagesAttachmentReady("camera");
                        }
                    } else if (requestCode == GALLERY_REQUEST_CODE) {
                        try {
                            // The picked image's URI arrives in data. The orientation step needs a
                            // file path, which PathUtil resolves from that URI.
                            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                        } catch (OutOfMemoryError error) {
                            MApplication.toast(R.string.toast_failed_to_take_a_picture);
                            ThrowableManager.process(error);
                            return;
                        }
                        try {
                            bitmap = BitmapUtils.adjustOrientation(PathUtil.getPath(this, data.getData()), bitmap);
                        } catch (URISyntaxException e) {
                            MApplication.toast(R.string.toast_failed_to_take_a_picture);
                            ThrowableManager.process(e);
                            return;
                        }
                        FirebaseManager.logMessagesAttachmentReady("gallery");
                    }
                } catch (IOException e) {
                    ThrowableManager.process(e);
                }

                if (bitmap != null) {
                    // The id is stored in the presenter before the view is built, so the
                    // attachment's clear button can remove this photo from SendingMessageDTO.
                    UUID tmpBitmapFileId = UUID.randomUUID();
                    getPresenter().setTmpBitmapFileId(tmpBitmapFileId);
                    createAttachmentContent(false, null, bitmap, true);
                    // Added to SendingMessageDTO only after the view exists, under the same id the
                    // view's clear button later looks up through tmpBitmapFileIds.
                    getSendingMessageDTO().addAttachedPhoto(bitmap, tmpBitmapFileId);
                } else {
                    MApplication.toast(R.string.toast_failed_to_take_a_picture);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_dialog_activity, menu);
        // Kept so that later setMuted calls can update the item. The call below syncs its title
        // and icon without showing a toast.
        muteMenuItem = menu.findItem(R.id.menu_dialog_activity_mute_action);
        setMuted(getPresenter().isMuted(), false);
        return true;
    }

    /**
     * Handles mute and background; any other item returns false and the base class is not
     * consulted.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        final int id = item.getItemId();

        boolean result = false;
        switch (id) {
            case R.id.menu_dialog_activity_mute_action:
                getPresenter().performMuteAction();
                result = true;
                break;
            case R.id.menu_dialog_activity_background_action:
                startActivityForResult(new Intent(this, BackgroundActivity.class), BACKGROUND_REQUEST_CODE);
                result = true;
                break;
        }

        return result;
    }

    /**
     * When offline, only the no-internet info text is shown. The trimmed text is stored in
     * SendingMessageDTO before the readiness check, so isReadyForSending judges the current text.
     */
    @OnClick(R.id.sendButton)
    void onSendClick() {
        if (MApplication.isOnlineWithToast(true)) {
            final String message = messageEditText.getText().toString().trim();
            getSendingMessageDTO().setMessage(message);
            if (getSendingMessageDTO().isReadyForSending()) {
                // Stays disabled until messageWasSent or processSendingError turns it back on,
                // which blocks a second send while one is in flight. A disabled layout does not
                // disable its children, so the send button is disabled itself.
                sendLayout.setEnabled(false);
                findViewById(R.id.sendButton).setEnabled(false);
                showInfoText(getResources().getString(R.string.dialog_message_info_sending_message));
                getPresenter().sendMessage();
                FirebaseManager.logMessageSend();
            }
        } else {
            showInfoText(getResources().getString(R.string.error_no_internet));
        }
    }

    /**
     * Clears the selection; processSpecialToolbar then brings back the normal toolbar because
     * nothing is selected.
     */
    @OnClick(R.id.dialogMessagesHeaderButtonCancel)
    void onCancelButtonClick() {
        getRecyclerAdapter().unselectAll();
        processSpecialToolbar();
    }

    /**
     * The reference is kept so that forwardWasPicked and onDestroy can dismiss the dialog. The
     * message selection stays active until forwardWasPicked reads it.
     */
    @OnClick(R.id.dialogMessagesHeaderForwardButton)
    void onForwardButtonClick() {
        forwardDialog = new ForwardDialog(this);
        forwardDialog.show();
    }

    /**
     * Each selected message becomes an attachment and joins the forwarded list.
     * createAttachmentContent runs first, because its contains check skips building a second view
     * for a message that is already in the list.
     */
    @OnClick(R.id.dialogMessagesHeaderReplyButton)
    void onReplyButtonClick() {
        final List<MessageDTO> items = getRecyclerAdapter().getSelectedItems();
        for (final MessageDTO messageDTO : items) {
            createAttachmentContent(false, messageDTO, null, false);
            getSendingMessageDTO().getForwarded().add(messageDTO);
        }
        getRecyclerAdapter().unselectAll();
        processSpecialToolbar();
    }

    /**
     * Requires a connection before asking. The selection is read when Yes is tapped, not when the
     * dialog opens. Removing the rows from the list happens in deleteSelectedItems, not here; No
     * does nothing.
     */
    @OnClick(R.id.dialogMessagesHeaderDeleteButton)
    void onDeleteButtonClick() {
        if (MApplication.isOnlineWithToast(true)) {
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(R.string.deleteMessageDialogTitle);
            alertDialogBuilder.setMessage(R.string.deleteMessageDialogMessage);
            alertDialogBuilder.setPositiveButton(R.string.dialogYesTitle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    final List<MessageDTO> items = getRecyclerAdapter().getSelectedItems();
                    getPresenter().deleteMessages(items);
                    FirebaseManager.logMessagesDelete();
                }
            });
            alertDialogBuilder.setNegativeButton(R.string.dialogNoTitle, null);
            alertDialogBuilder.create().show();
        }
    }

    @Override
    public void addItem(MessageDTO messageDTO) {
        getRecyclerAdapter().addItem(messageDTO);
    }

    /**
     * Ends a load: clears the info text and swaps the full progress bar for the list.
     * totalComplete true removes the adapter's progress row; false shows a progress row at the
     * bottom.
     */
    @Override
    public void completeLoading(boolean totalComplete) {
        showInfoText("");
        hideFullProgressBar();
        if (totalComplete) {
            getRecyclerAdapter().removeProgressItem();
        } else {
            getRecyclerAdapter().showBottomProgressItem();
        }
        processSpecialToolbar();
    }

    /**
     * Shows the error text and re-enables the send controls that onSendClick disabled. The
     * composed message is not cleared, so it can be sent again.
     */
    @Override
    public void processSendingError(Throwable e) {
        showInfoText(getResources().getString(R.string.dialog_message_info_error_sending_message));
        sendLayout.setEnabled(true);
        findViewById(R.id.sendButton).setEnabled(true);
    }

    /**
     * The message text is read for setResult before clear() empties the DTO. After that, the
     * thumbnails, the field text and the attachment views are reset, and the send controls are
     * re-enabled.
     */
    @Override
    public void messageWasSent() {
        showInfoText(getResources().getString(R.string.dialog_message_info_refreshing));
        getPresenter().setResult(Activity.RESULT_OK, getSendingMessageDTO().getMessage().isEmpty());
        getSendingMessageDTO().clear();
        getPresenter().removeAllThumbNails();
        messageEditText.setText("");
        if (dialogContentAttachmentLayout != null) {
            dialogContentAttachmentLayout.removeAllViews();
        }
        sendLayout.setEnabled(true);
        findViewById(R.id.sendButton).setEnabled(true);
    }

    /**
     * Removes the selected rows, restores the normal toolbar now that nothing is selected, and
     * marks the result OK for the caller.
     */
    @Override
    public void deleteSelectedItems() {
        getRecyclerAdapter().deleteSelectedItems();
        processSpecialToolbar();
        getPresenter().setResult(Activity.RESULT_OK, true);
    }

    @Override
    public void setItemRead(MessageDTO messageDTO) {
        getRecyclerAdapter().setItemRead(messageDTO);
        getPresenter().setResult(Activity.RESULT_OK, false);

    }


    /**
     * Any status other than Online or Mobile, null included, shows the offline text.
     */
    @Override
    public void setToolbarOnlineStatus(UserDTO.OnlineStatus onlineStatus) {
        if (onlineStatus == UserDTO.OnlineStatus.Online) {
            toolbarOnlineStatusTextView.setText(getString(R.string.activity_dialog_online_status_online));
        } else if (onlineStatus == UserDTO.OnlineStatus.Mobile) {
            toolbarOnlineStatusTextView.setText(getString(R.string.activity_dialog_online_status_mobile));
        } else {
            toolbarOnlineStatusTextView.setText(getString(R.string.activity_dialog_online_status_offline));
        }
    }

    /**
     * Returns dialogDTO to the starting activity under the same key that onCreateRealStart reads
     * it from.
     */
    @Override
    public void setActivityResult(int result, DialogDTO dialogDTO) {
        Intent intent = new Intent();
        intent.putExtra("dialogDTO", dialogDTO);
        setResult(result, intent);
    }

    /**
     * When value is true, the item shows the unmute title with the volume-up icon, so the menu
     * offers the action that reverses the current state. The toast appears only when asked for,
     * which keeps the sync from onCreateOptionsMenu silent.
     */
    @Override
    public void setMuted(Boolean value, boolean showToast) {
        if (showToast) {
            MApplication.toast(value ? R.string.toast_muted : R.string.toast_unmuted);
        }
        if (muteMenuItem != null) {
            muteMenuItem.setTitle(getString(value ? R.string.menu_dialog_activity_unmute_action : R.string.menu_dialog_activity_mute_action));
            muteMenuItem.setIcon(ContextCompat.getDrawable(this, value ? R.drawable.ic_volume_up_black_24dp : R.drawable.ic_volume_off_black_24dp));
        }
    }

    /**
     * Emoji picker callbacks go to DialogActivityEmojiAdapter, which onCreate creates before any
     * picker can call in.
     */
    @Override
    public void onEmojiconClicked(final Emojicon emojicon) {
        dialogActivityEmojiAdapter.onEmojiconClicked(emojicon);
    }

    @Override
    public void onEmojiconBackspaceClicked(final View v) {
        dialogActivityEmojiAdapter.onEmojiconBackspaceClicked();
    }

    /**
     * Shows the action panel in place of the toolbar while any message is selected. It must be
     * called after every change to the selection.
     */
    void processSpecialToolbar() {
        if (getRecyclerAdapter().getSelectedItems().isEmpty()) {
            toolbar.setVisibility(View.VISIBLE);
            dialogMessagesHeaderButtonPanelLayout.setVisibility(View.GONE);
        } else {
            toolbar.setVisibility(View.GONE);
            dialogMessagesHeaderButtonPanelLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The layout is reversed, so position 0 is drawn at the bottom of the screen.
     */
    void scrollOnBottom() {
        recyclerView.scrollToPosition(0);
    }

    void notifyItemChanged(final int position) {
        getRecyclerAdapter().notifyItemChanged(position);
    }

    /**
     * The cast holds because initRecyclerView installs a DialogListAdapter before any caller
     * reaches this method.
     */
    private DialogListAdapter getRecyclerAdapter() {
        return (DialogListAdapter) recyclerView.getAdapter();
    }

    /**
     * Looks up the list again even though the binder already set it. The reversed layout manager
     * puts item 0 at the bottom. The background is applied here, and again when BackgroundActivity
     * returns OK.
     */
    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.dialogMessagesRecyclerView);
        recyclerView.setAdapter(new DialogListAdapter(this));
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setReverseLayout(true);
        recyclerView.setLayoutManager(mLayoutManager);
        scrollOnBottom();
        applyBackground();
    }

    private void applyBackground() {
        final ImageView backgroundImageView = (ImageView) findViewById(R.id.dialogMessagesBackgroundImageView);
        new BackgroundImageViewApplier(this, backgroundImageView).process();
    }

    /**
     * Hides the list while the first load runs; completeLoading reverses this.
     */
    private void showFullProgressBar() {
        fullProgressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    private void hideFullProgressBar() {
        fullProgressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Null or empty text hides the whole info panel; the network receiver's showInfoText("") is
     * one such call.
     */
    private void showInfoText(String infoText) {
        if (infoText == null || infoText.isEmpty()) {
            infoLayout.setVisibility(View.GONE);
        } else {
            infoTextView.setText(infoText);
            infoLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds one removable attachment view to dialogContentAttachmentLayout, for either a message
     * (reply or forward icon) or a photo (its thumbnail). A view is built on initial loading, for
     * any photo, or for a message that is not yet in the forwarded list. If both arguments are
     * null, the error is only reported and execution continues.
     */
    private void createAttachmentContent(final boolean initialLoading, final MessageDTO attachedMessageDTO, final Bitmap bitmap, final boolean addThumbNailToPresenter) {
        if (attachedMessageDTO == null && bitmap == null) {
            ThrowableManager.process(new IllegalArgumentException("Both attachedMessageDTO and pictureBitmap equals NULL"));
        }
        if (initialLoading || attachedMessageDTO == null || !getSendingMessageDTO().getForwarded().contains(attachedMessageDTO)) {
            final View dialogMessageContentAttachment = getLayoutInflater().inflate(R.layout.dialog_message_sending_attachment_content, null);
            dialogContentAttachmentLayout.addView(dialogMessageContentAttachment);
            final ImageButton dialogMessageSendingReplyContentClearButton = (ImageButton) dialogMessageContentAttachment.findViewById(R.id.dialogMessageSendingContentClearButton);
            final ImageView dialogMessageSendingContentImageView = (ImageView) dialogMessageContentAttachment.findViewById(R.id.dialogMessageSendingContentImageView);
            if (bitmap != null) {
                final Bitmap thumbNail = BitmapUtils.createThumbNail(bitmap);
                dialogMessageSendingContentImageView.setImageBitmap(thumbNail);
                if (addThumbNailToPresenter) {
                    // The thumbnail kept in the presenter and its tmp file id are what this
                    // attachment's clear button later removes.
                    getPresenter().setCurrentThumbNail(thumbNail);
                    getPresenter().addThumbNail(thumbNail);
                    tmpBitmapFileIds.put(thumbNail, getPresenter().getTmpBitmapFileId());
                }
            } else if (attachedMessageDTO != null) {
                dialogMessageSendingContentImageView.setImageResource(attachedMessageDTO.isForwarded() ? R.drawable.ic_forward_white_24dp : R.drawable.ic_reply_white_24dp);
            }
            // A rebuilt photo view gets the presenter's thumbnail itself as its bitmap.
            final Bitmap ownThumbNail = addThumbNailToPresenter ? getPresenter().getCurrentThumbNail() : bitmap;
            dialogMessageSendingReplyContentClearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the attachment by climbing four parents up from the clear button.
                    // This depends on the button's nesting depth inside
                    // dialog_message_sending_attachment_content.
                    dialogContentAttachmentLayout.removeView((View) v.getParent().getParent().getParent().getParent());
                    if (attachedMessageDTO != null) {
                        FirebaseManager.logMessagesAttachmentRemoved("forwarded");
                        getSendingMessageDTO().getForwarded().remove(attachedMessageDTO);
                    } else if (bitmap != null) {

                        FirebaseManager.logMessagesAttachmentRemoved("bitmap");
                        // ownThumbNail is the key stored in tmpBitmapFileIds, both for a newly
                        // built view and for one rebuilt from the presenter. The entry is removed
                        // from the map in the same step, and the thumbnail is dropped from the
                        // presenter so a recreation will not redraw it.
                        getSendingMessageDTO().removeAttachedPhoto(tmpBitmapFileIds.remove(ownThumbNail));
                        getPresenter().removeThumbNail(ownThumbNail);
                    }
                }
            });
        }
    }

    /**
     * The camera app writes the full-size photo to getCameraUriFile, and onActivityResult reads it
     * back from there. If the device has no camera app, the user gets a toast.
     */
    private void processCamera() {
        try {
            final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getCameraUriFile()));
            startActivityForResult(cameraIntent, CAMERA_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            MApplication.toast(R.string.toast_device_does_not_support_camera);
        }
    }

    /**
     * Picks any image type; the chosen URI comes back in the result intent's data.
     */
    private void processGallery() {
        final Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, GALLERY_REQUEST_CODE);
    }

    private SendingMessageDTO getSendingMessageDTO() {
        return getPresenter().getSendingMessageDTO();
    }

    /**
     * The same path is used for writing in processCamera and for reading in onActivityResult. The
     * presenter computes it under the external cache directory.
     */
    private File getCameraUriFile() {
        return getPresenter().getCameraUriFile(getExternalCacheDir());
    }

    /**
     * Opens a new DialogActivity for the chosen dialog, passing the ids of the selected messages;
     * for example, ids 5 and 9 become historyForwardIDs [5, 9]. With no selection the extra is
     * left out, so the new screen reads null. The selection here is then cleared and the result
     * marked OK.
     */
    public void forwardWasPicked(DialogDTO item) {
        FirebaseManager.logMessagesAttachmentReady("forwarded");
        forwardDialog.dismiss();
        final Intent intent = new Intent(this, DialogActivity.class);

        intent.putExtra("dialogDTO", item);

        final List<MessageDTO> items = getRecyclerAdapter().getSelectedItems();
        final int[] extraArr = new int[items.size()];
        for (int i = 0; i < items.size(); i++) {
            extraArr[i] = items.get(i).getId();
        }
        if (extraArr.length > 0) {
            intent.putExtra("historyForwardIDs", extraArr);
        }

        startActivity(intent);
        getRecyclerAdapter().unselectAll();
        processSpecialToolbar();
        getPresenter().setResult(Activity.RESULT_OK, true);
    }

    /**
     * The attachment button opens a popup whose camera and gallery items start the matching
     * picker; any other item id returns false.
     */
    private void initAttachmentMenu() {
        attachmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                createAttachmentsMenu(attachmentButton, new MenuBuilder.Callback() {
                    @Override
                    public boolean onMenuItemSelected(final MenuBuilder menu, final MenuItem item) {
                        boolean result = false;
                        switch (item.getItemId()) {
                            case R.id.menu_attachments_camera_action:
                                processCamera();
                                result = true;
                                break;
                            case R.id.menu_attachments_gallery_action:
                                processGallery();
                                result = true;
                                break;
                        }
                        return result;
                    }

                    @Override
                    public void onMenuModeChange(final MenuBuilder menu) {

                    }
                });
            }
        });
    }

    /**
     * Builds the popup from the support library's MenuBuilder and MenuPopupHelper so that
     * setForceShowIcon can show item icons. The callback receives the tapped item.
     */
    private void createAttachmentsMenu(View anchor, MenuBuilder.Callback callback) {
        final Context wrapper = anchor.getContext();
        final MenuBuilder menu = new MenuBuilder(wrapper);
        menu.setCallback(callback);
        getMenuInflater().inflate(R.menu.menu_attachments, menu);
        final MenuPopupHelper menuPopupHelper = new MenuPopupHelper(wrapper, menu, anchor);
        menuPopupHelper.setForceShowIcon(true);
        menuPopupHelper.show();
    }

    /**
     * Returning true consumes the long press, so only this copy/paste popup opens.
     */
    private void initSendEditTextMenu() {
        messageEditText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                createSendEditTextMenu(messageEditText, new MenuBuilder.Callback() {
                    @Override
                    public boolean onMenuItemSelected(final MenuBuilder menu, final MenuItem item) {
                        boolean result = false;
                        switch (item.getItemId()) {
                            case R.id.menu_send_edit_text_copy_action:
                                saveToClipboard();
                                result = true;
                                break;
                            case R.id.menu_send_edit_text_paste_action:
                                // Replaces the whole field text rather than inserting at the
                                // cursor. When there is no plain-text clip, readFromClipboard
                                // returns null, which setText shows as empty text.
                                messageEditText.setText(readFromClipboard());
                                result = true;
                                break;
                        }
                        return result;
                    }

                    @Override
                    public void onMenuModeChange(final MenuBuilder menu) {

                    }
                });
                return true;
            }
        });
    }

    private void createSendEditTextMenu(View anchor, MenuBuilder.Callback callback) {
        final Context wrapper = anchor.getContext();
        final MenuBuilder menu = new MenuBuilder(wrapper);
        menu.setCallback(callback);
        getMenuInflater().inflate(R.menu.menu_send_edit_text, menu);
        final MenuPopupHelper menuPopupHelper = new MenuPopupHelper(wrapper, menu, anchor);
        menuPopupHelper.setForceShowIcon(true);
        menuPopupHelper.show();
    }

    /**
     * Copies the trimmed field text under the app-name label. Empty text copies nothing and shows
     * no toast.
     */
    private void saveToClipboard() {
        String text = messageEditText.getText().toString().trim();
        if (!text.isEmpty()) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(getString(R.string.app_name), text);
            clipboard.setPrimaryClip(clip);
            MApplication.toast(R.string.toast_text_was_copied);
        }
    }

    /**
     * Returns the text of the clip's first item when the primary clip is plain text; otherwise, or
     * when there is no clip, it returns null.
     */
    public String readFromClipboard() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (clipboard.hasPrimaryClip()) {
            ClipDescription description = clipboard.getPrimaryClipDescription();
            ClipData data = clipboard.getPrimaryClip();
            if (data != null && description != null && description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN))
                return String.valueOf(data.getItemAt(0).getText());
        }
        return null;
    }

    /**
     * Opens the full-screen viewer, passing the url as imageUrl, only when
     * StringUtils.isNullSafeEmpty reports it non-empty.
     */
    public void startImageViewer(String url) {
        if (!StringUtils.isNullSafeEmpty(url)) {
            final Intent intent = new Intent(this, ImageViewerActivity.class);
            intent.putExtra("imageUrl", url);
            startActivity(intent);
        }
    }

    public int getHistoryId() {
        return getPresenter().getHistoryId();
    }

    /**
     * Called when the forward dialog closes. Clearing the reference lets onDestroy record the
     * dialog as not shown.
     */
    public void onDismissForwardDialog() {
        forwardDialog = null;
    }
}
