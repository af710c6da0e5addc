/*
 * Lets the mediator read the loaded friends, ask whether the all-friends tab is showing, and
 * trigger a reload of online friends.
 */
package com.telmenex.vkfastmessenger.presenter.friends;

import com.telmenex.vkfastmessenger.dto.UserDTO;
import com.telmenex.vkfastmessenger.presenter.IBasePresenterForMediator;

import java.util.List;

public interface IFriendsPresenterForMediator extends IBasePresenterForMediator {
    List<UserDTO> getAllUserDTOs();

    boolean isTabAllFriendsVisible();

    void loadOnlineFriends();
}
