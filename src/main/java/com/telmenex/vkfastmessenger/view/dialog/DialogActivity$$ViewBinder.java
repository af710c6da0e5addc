/*
 * Connects DialogActivity's layout to its fields and click handlers through ButterKnife. bind
 * finds each view by resource id in source, casts it to the field's type and stores it on target.
 * It then attaches debounced click listeners that call target's handlers for the send button and
 * the four selection-header buttons. unbind clears the same thirteen view fields and leaves the
 * listeners on the views. bind must run after the layout is set, because every lookup is required.
 */
package com.telmenex.vkfastmessenger.view.dialog;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telmenex.vkfastmessenger.R;
import com.rockerhieu.emojicon.EmojiconEditText;

/**
 * Generic over T, so the binder also serves subclasses of DialogActivity. It writes target's
 * package-private fields directly, which means it has to stay in the same package as the activity.
 */
public class DialogActivity$$ViewBinder<T extends DialogActivity> implements ButterKnife.ViewBinder<T> {

    /**
     * finder decides where views are looked up in source. For the ButterKnife.bind(this) call in
     * DialogActivity, source is the activity itself.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {

        // One local variable is reused for every lookup; the value is only needed until it is
        // stored or given a listener.
        View view;
        // findRequiredView throws when the id is missing from source, and the quoted text names
        // the field in the error. castView does the same when the view's type does not match the
        // field. So a layout without any of these ids fails here, not at first use.
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");

        view = finder.findRequiredView(source, R.id.toolbar_image_view, "field 'toolbarImageView'");
        target.toolbarImageView = finder.castView(view, R.id.toolbar_image_view, "field 'toolbarImageView'");

        view = finder.findRequiredView(source, R.id.toolbar_online_status_text_view, "field 'toolbarOnlineStatusTextView'");
        target.toolbarOnlineStatusTextView = finder.castView(view, R.id.toolbar_online_status_text_view, "field 'toolbarOnlineStatusTextView'");

        view = finder.findRequiredView(source, R.id.full_progress_bar, "field 'fullProgressBar'");
        target.fullProgressBar = finder.castView(view, R.id.full_progress_bar, "field 'fullProgressBar'");

        view = finder.findRequiredView(source, R.id.dialogMessagesRecyclerView, "field 'recyclerView'");
        target.recyclerView = finder.castView(view, R.id.dialogMessagesRecyclerView, "field 'recyclerView'");

        view = finder.findRequiredView(source, R.id.messageEditText, "field 'messageEditText'");
        target.messageEditText = finder.castView(view, R.id.messageEditText, "field 'messageEditText'");

        view = finder.findRequiredView(source, R.id.infoLayout, "field 'infoLayout'");
        target.infoLayout = finder.castView(view, R.id.infoLayout, "field 'infoLayout'");

        view = finder.findRequiredView(source, R.id.infoTextView, "field 'infoTextView'");
        target.infoTextView = finder.castView(view, R.id.infoTextView, "field 'infoTextView'");

        view = finder.findRequiredView(source, R.id.sendLayout, "field 'sendLayout'");
        target.sendLayout = finder.castView(view, R.id.sendLayout, "field 'sendLayout'");

        view = finder.findRequiredView(source, R.id.dialog_messages_send_attachment_button, "field 'attachmentButton'");
        target.attachmentButton = finder.castView(view, R.id.dialog_messages_send_attachment_button, "field 'attachmentButton'");

        view = finder.findRequiredView(source, R.id.activity_dialog_special_toolbar, "field 'dialogMessagesHeaderButtonPanelLayout'");
        target.dialogMessagesHeaderButtonPanelLayout = finder.castView(view, R.id.activity_dialog_special_toolbar, "field 'dialogMessagesHeaderButtonPanelLayout'");

        view = finder.findRequiredView(source, R.id.dialogContentAttachmentLayout, "field 'dialogContentAttachmentLayout'");
        target.dialogContentAttachmentLayout = finder.castView(view, R.id.dialogContentAttachmentLayout, "field 'dialogContentAttachmentLayout'");

        view = finder.findRequiredView(source, R.id.focusButton, "field 'focusButton'");
        target.focusButton = finder.castView(view, R.id.focusButton, "field 'focusButton'");

        // The five buttons from here on are found only to attach listeners; no field keeps them.
        // DebouncingOnClickListener drops further taps until its reset has been posted back on the
        // main thread, so a quick double tap on send reaches onSendClick once.
        view = finder.findRequiredView(source, R.id.sendButton, "method 'onSendClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(final View v) {
                // target is final so the anonymous listener can capture it. Each listener
                // therefore keeps a reference to the activity for as long as the view holds it.
                target.onSendClick();
            }
        });

        view = finder.findRequiredView(source, R.id.dialogMessagesHeaderButtonCancel, "method 'onCancelButtonClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(final View v) {
                target.onCancelButtonClick();
            }
        });

        view = finder.findRequiredView(source, R.id.dialogMessagesHeaderForwardButton, "method 'onForwardButtonClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(final View v) {
                target.onForwardButtonClick();
            }
        });

        view = finder.findRequiredView(source, R.id.dialogMessagesHeaderReplyButton, "method 'onReplyButtonClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(final View v) {
                target.onReplyButtonClick();
            }
        });

        view = finder.findRequiredView(source, R.id.dialogMessagesHeaderDeleteButton, "method 'onDeleteButtonClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(final View v) {
                target.onDeleteButtonClick();
            }
        });

    }

    /**
     * Only the thirteen field references are cleared. After this call the fields read null, so
     * code that touches them must not run after unbind.
     */
    @Override
    public void unbind(final T target) {
        target.toolbar = null;
        target.toolbarImageView = null;
        target.toolbarOnlineStatusTextView = null;
        target.fullProgressBar = null;
        target.recyclerView = null;
        target.messageEditText = null;
        target.infoLayout = null;
        target.infoTextView = null;
        target.sendLayout = null;
        target.attachmentButton = null;
        target.dialogMessagesHeaderButtonPanelLayout = null;
        target.dialogContentAttachmentLayout = null;
        target.focusButton = null;
    }
}
