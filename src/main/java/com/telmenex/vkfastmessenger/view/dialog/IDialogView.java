/*
 * Declares what a dialog screen must support from outside: adding loaded messages, finishing
 * loading, reporting send success or failure, returning a dialog result, deleting selected
 * messages, marking read, mute state and online status.
 */
package com.telmenex.vkfastmessenger.view.dialog;

import com.telmenex.vkfastmessenger.dto.DialogDTO;
import com.telmenex.vkfastmessenger.dto.MessageDTO;
import com.telmenex.vkfastmessenger.dto.UserDTO;
import com.telmenex.vkfastmessenger.view.IBaseView;

public interface IDialogView extends IBaseView {

    void addItem(final MessageDTO dto);

    void completeLoading(boolean totalComplete);

    void messageWasSent();

    void processSendingError(Throwable throwable);

    void setActivityResult(int resultCode, DialogDTO dialog);

    void deleteSelectedItems();

    void setItemRead(MessageDTO messageDTO);

    void setMuted(Boolean muted, boolean actionFromUser);

    void setToolbarOnlineStatus(UserDTO.OnlineStatus onlineStatus);
}
