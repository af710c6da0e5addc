/*
 * Operations a forward dialog exposes: next-page checks by row position, context, scrolling to the
 * top, the profile photo URL and picking a conversation.
 */
package com.telmenex.vkfastmessenger.view.dialog.forward;

import android.content.Context;

import com.telmenex.vkfastmessenger.dto.DialogDTO;

public interface ForwardDialogView {

    void checkForNewDialogs(int position);

    Context getContext();

    void scrollToTop();

    String getMyProfilePhoto100URL();

    void performItemClick(DialogDTO item);
}
