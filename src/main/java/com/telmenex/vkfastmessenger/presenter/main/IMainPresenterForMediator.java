/*
 * Lets the mediator push a newly arrived message into the dialog list, and read the cached dialogs
 * and the users of the non-chat dialogs.
 */
package com.telmenex.vkfastmessenger.presenter.main;

import com.telmenex.vkfastmessenger.dto.DialogDTO;
import com.telmenex.vkfastmessenger.dto.MessageDTO;
import com.telmenex.vkfastmessenger.dto.UserDTO;
import com.telmenex.vkfastmessenger.presenter.IBasePresenterForMediator;

import java.util.List;

public interface IMainPresenterForMediator extends IBasePresenterForMediator {
    void newMessageArrived(MessageDTO messageDTO);

    List<DialogDTO> getDialogDTOs();

    List<UserDTO> getUserDTOs();
}
