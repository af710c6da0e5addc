/*
 * Callbacks a presenter uses to push users into the screen and end each load.
 */
package com.telmenex.vkfastmessenger.view.users;

import com.telmenex.vkfastmessenger.dto.UserDTO;
import com.telmenex.vkfastmessenger.view.IBaseView;

public interface IUsersView extends IBaseView {

    void addItem(UserDTO userDTO);

    void completeLoading(boolean totalComplete);

}
