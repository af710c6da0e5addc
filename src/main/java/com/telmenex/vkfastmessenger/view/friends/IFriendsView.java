/*
 * Lists the calls the friends screen accepts. All friends arrive one at a time, online friends
 * arrive as a whole list, and online status changes are applied per user.
 */
package com.telmenex.vkfastmessenger.view.friends;

import com.telmenex.vkfastmessenger.dto.OnlineUserDTO;
import com.telmenex.vkfastmessenger.dto.UserDTO;
import com.telmenex.vkfastmessenger.view.IBaseView;

import java.util.List;

public interface IFriendsView extends IBaseView {
    void addFriendItem(UserDTO item);
    /**
     * totalComplete tells whether the last page of friends has arrived.
     */
    void completeFriendsLoading(boolean totalComplete);
    void setAllUserItemOnlineStatus(OnlineUserDTO item);
    void updateOnlineFriendsItems(List<UserDTO> userDTOList);
    void completeOnlineFriendsLoading();
    boolean isTabAllFriendsVisible();
}
