/*
 * Marks incoming messages of the open dialog as read on the BaseStatusManager tick loop, at a
 * fixed interval. Each tick collects the dialog presenter's messages that are neither read nor
 * outgoing.
 */
package com.telmenex.vkfastmessenger.manager;

import com.telmenex.vkfastmessenger.Consts;
import com.telmenex.vkfastmessenger.MApplication;
import com.telmenex.vkfastmessenger.data.IDataProviderPresentable;
import com.telmenex.vkfastmessenger.dto.MessageDTO;
import com.telmenex.vkfastmessenger.mediator.IMediator;
import com.telmenex.vkfastmessenger.sharedprefs.ISharedPrefsInvisibleMode;

import java.util.List;

import javax.inject.Inject;

public class SetReadStatusManager extends BaseStatusManager {

    @Inject
    IDataProviderPresentable dataProviderPresentable;
    @Inject
    IMediator mediator;
    @Inject
    ISharedPrefsInvisibleMode sharedPrefsReadOnly;

    public SetReadStatusManager() {
        MApplication.getInstance().getDagger2RealComponents().inject(this);
    }

    @Override
    protected long getTotalTickCount() {
        return Consts.READ_STATUS_MANAGER_DIALOG_TIME_TO_SET_READ_IN_MSEC;
    }

    @Override
    protected void process() {
        // There is no visibility check here, so what gets marked depends only on the list the
        // mediator returns for the dialog presenter.
        List<MessageDTO> unreadIncomeMessageDTOs = getDialogPresenterUnreadDTOs(mediator, false);
        if (!unreadIncomeMessageDTOs.isEmpty()) {
            // In invisible mode nothing is sent, and because nothing is stored, the same messages
            // are found again on later ticks.
            if (!sharedPrefsReadOnly.isInvisibleMode()) {
                dataProviderPresentable.markMessagesAsRead(unreadIncomeMessageDTOs);
            }
        }
    }

}
