/*
 * Defines what the mediator may ask of the dialog presenter: its current messages and user, and
 * delivery of a newly arrived message.
 */
package com.telmenex.vkfastmessenger.presenter.dialog;

import com.telmenex.vkfastmessenger.dto.MessageDTO;
import com.telmenex.vkfastmessenger.dto.UserDTO;
import com.telmenex.vkfastmessenger.presenter.IBasePresenterForMediator;

import java.util.List;

public interface IDialogPresenterForMediator extends IBasePresenterForMediator {
    List<MessageDTO> getMessageDTOs();

    void newMessageArrived(MessageDTO messageDTO);

    UserDTO getUserDTO();
}
