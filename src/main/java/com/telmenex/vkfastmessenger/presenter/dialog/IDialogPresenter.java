/*
 * Operations a dialog screen calls on its presenter: paging and caching messages, sending,
 * deleting and muting, title and avatar data taken from the current dialog, and attachment
 * thumbnail and camera file state. In DialogPresenter, setCurrentDialogDTO must be called before
 * any method that reads the dialog.
 */
package com.telmenex.vkfastmessenger.presenter.dialog;

import android.graphics.Bitmap;

import com.telmenex.vkfastmessenger.dto.DialogDTO;
import com.telmenex.vkfastmessenger.dto.MessageDTO;
import com.telmenex.vkfastmessenger.dto.SendingMessageDTO;
import com.telmenex.vkfastmessenger.dto.UserDTO;
import com.telmenex.vkfastmessenger.presenter.IBasePresenter;

import java.io.File;
import java.util.List;
import java.util.UUID;

public interface IDialogPresenter extends IBasePresenter {
    void loadMessages();
    void clearCounter();
    void clearCache();
    UserDTO getMyProfile();
    void checkForNewMessages(int position);
    void sendMessage();
    /**
     * In DialogPresenter, totalReload is sticky: once true it stays true for the presenter's
     * lifetime.
     */
    void setResult(int result, boolean totalReload);
    void deleteMessages(List<MessageDTO> messageDTOs);
    SendingMessageDTO getSendingMessageDTO();
    String getTitle();
    /**
     * In DialogPresenter the directory matters only on the first call, and later calls return the
     * same file.
     */
    File getCameraUriFile(File filesDir);
    void setCurrentDialogDTO(DialogDTO currentDialogDTO);
    void setForwardDialogVisible(boolean visible);
    void setCurrentThumbNail(Bitmap currentThumbNail);
    void setTmpBitmapFileId(UUID fileId);
    UUID getTmpBitmapFileId();
    boolean isForwardDialogVisible();
    Bitmap getCurrentThumbNail();
    List<Bitmap> getThumbNails();
    int getResult();
    void addThumbNail(Bitmap thumbNail);
    /**
     * In DialogPresenter the bitmap is recycled, so it must not be drawn afterwards.
     */
    void removeThumbNail(Bitmap thumbNail);
    void removeAllThumbNails();

    boolean isChat();

    int getHistoryId();

    String getPhotoUrl();

    UserDTO.OnlineStatus getUserOnlineStatus();

    void performMuteAction();

    boolean isMuted();
}
