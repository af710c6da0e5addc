/*
 * Contract for a central hub that presenters and a service register with by Tag. Other code uses
 * it to forward new messages, ask which screens are visible and read presenter data without
 * holding the presenters directly.
 */
package com.telmenex.vkfastmessenger.mediator;

import com.telmenex.vkfastmessenger.dto.DialogDTO;
import com.telmenex.vkfastmessenger.dto.MessageDTO;
import com.telmenex.vkfastmessenger.dto.UserDTO;

import java.util.List;

public interface IMediator {

    /**
     * Mediator keeps at most one member per tag; registering again under the same tag replaces the
     * earlier member.
     */
    enum Tag {
        MAIN_PRESENTER,
        DIALOG_PRESENTER,
        CHECK_NEW_SERVICE,
        FRIENDS_PRESENTER,
        USERS_PRESENTER,
        SETTINGS_PRESENTER,
        IMAGE_VIEWER_PRESENTER,
        BACKGROUND_PRESENTER,
    }

    void setMember(IMediatorUser member, IMediator.Tag tag);

    void removeMember(IMediator.Tag tag);

    void newMessageArrived(MessageDTO messageDTO);

    boolean isAppVisible();

    boolean isMainActivityVisible();

    boolean isDialogActivityVisible();

    boolean isFriendsActivityVisible();

    boolean isUsersActivityVisible();

    List<DialogDTO> getMainPresenterDialogDTOs();

    List<MessageDTO> getDialogPresenterMessageDTOs();

    List<UserDTO> getMainPresenterUserDTOs();

    /**
     * In Mediator this returns null when no dialog presenter is registered, unlike the list
     * getters, which return empty lists.
     */
    UserDTO getDialogPresenterUserDTO();

    List<UserDTO> getFriendsPresenterAllUserDTOs();

    boolean isFriendsActivityTabAllFriendsVisible();

    void friendsActivityLoadOnlineFriends();
}
