/*
 * Polls on the BaseStatusManager tick loop whether the user's outgoing items have been read. The
 * interval and the work both depend on which screen the mediator reports as visible. The main
 * screen sends its unread outgoing dialogs, and the dialog screen sends the open dialog's unread
 * outgoing messages.
 */
package com.telmenex.vkfastmessenger.manager;

import com.telmenex.vkfastmessenger.Consts;
import com.telmenex.vkfastmessenger.MApplication;
import com.telmenex.vkfastmessenger.data.IDataProviderPresentable;
import com.telmenex.vkfastmessenger.dto.DialogDTO;
import com.telmenex.vkfastmessenger.dto.MessageDTO;
import com.telmenex.vkfastmessenger.mediator.IMediator;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class CheckReadStatusManager extends BaseStatusManager {

    @Inject
    IDataProviderPresentable dataProviderPresentable;
    @Inject
    IMediator mediator;

    public CheckReadStatusManager() {
        MApplication.getInstance().getDagger2RealComponents().inject(this);
    }

    @Override
    protected long getTotalTickCount() {
        // The main screen is checked first, both here and in process, so the interval and the work
        // always match the same screen.
        if (mediator.isMainActivityVisible()) {
            return Consts.READ_STATUS_MANAGER_MAIN_TIME_TO_READ_IN_MSEC;
        } else if (mediator.isDialogActivityVisible()) {
            return Consts.READ_STATUS_MANAGER_DIALOG_TIME_TO_READ_IN_MSEC;
        } else {
            return Consts.READ_STATUS_MANAGER_IDLE_TIME_TO_READ_IN_MSEC;
        }
    }

    @Override
    protected void process() {
        // With neither screen visible nothing is sent, though the loop still ticks at the idle
        // interval.
        if (mediator.isMainActivityVisible()) {
            List<DialogDTO> unreadDialogDTOs = getMainPresenterUnreadOutDialogDTOs();
            // Empty lists are not sent, so a tick where everything is read makes no request.
            if (!unreadDialogDTOs.isEmpty()) {
                dataProviderPresentable.checkReadDialogs(unreadDialogDTOs);
            }
        } else if (mediator.isDialogActivityVisible()) {
            List<MessageDTO> unreadMessageDTOs = getDialogPresenterUnreadDTOs(mediator, true);
            if (!unreadMessageDTOs.isEmpty()) {
                dataProviderPresentable.checkReadOutMessages(unreadMessageDTOs);
            }
        }
    }

    private List<DialogDTO> getMainPresenterUnreadOutDialogDTOs() {
        List<DialogDTO> result = new ArrayList<>();
        List<DialogDTO> allDialogDTOs = mediator.getMainPresenterDialogDTOs();
        if (!allDialogDTOs.isEmpty()) {
            for (DialogDTO dialogDTO : allDialogDTOs) {
                if (!dialogDTO.isRead() && dialogDTO.isOut()) {
                    result.add(dialogDTO);
                }
            }
        }
        return result;
    }

    @Override
    public void start() {
        // Checks once at once on the caller's thread, then zeroes the counter so the loop's first
        // check comes a full interval later. Both steps also run when the loop is already going
        // and super.start does nothing.
        process();
        reset();
        super.start();
    }

}
