/*
 * Keeps one registered member per Tag in a map and routes queries and events to it by casting the
 * slot to the presenter interface that tag expects. Every call handles an absent member, so an
 * unregistered screen reads as not visible, yields an empty list, null or false, and receives no
 * events. Members join with setMember and leave with removeMember. A member stored under a tag
 * must implement that tag's interface, or the matching getter throws ClassCastException.
 */
package com.telmenex.vkfastmessenger.mediator;

import com.telmenex.vkfastmessenger.dto.DialogDTO;
import com.telmenex.vkfastmessenger.dto.MessageDTO;
import com.telmenex.vkfastmessenger.dto.UserDTO;
import com.telmenex.vkfastmessenger.presenter.IBasePresenterForMediator;
import com.telmenex.vkfastmessenger.presenter.dialog.IDialogPresenterForMediator;
import com.telmenex.vkfastmessenger.presenter.friends.IFriendsPresenterForMediator;
import com.telmenex.vkfastmessenger.presenter.main.IMainPresenterForMediator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Mediator implements IMediator{

    /**
     * Maps each tag to its current member; HashMap.put replaces any earlier member under the same
     * tag.
     */
    private Map<Tag, IMediatorUser> items = new HashMap<>();

    /**
     * A null member is stored but reads back as null, so it behaves exactly like an absent one.
     */
    public void setMember(IMediatorUser member, Tag tag){
        items.put(tag, member);
    }

    /**
     * Removing a tag that has no member leaves the map unchanged.
     */
    public void removeMember(Tag tag){
        items.remove(tag);
    }

    /**
     * Notifies the main presenter before the dialog presenter and skips either one if it is not
     * registered; synchronized so concurrent deliveries run one at a time.
     */
    public synchronized void newMessageArrived(MessageDTO messageDTO){
        if(getMainPresenter() != null){
            getMainPresenter().newMessageArrived(messageDTO);
        }
        if(getDialogPresenter() != null){
            getDialogPresenter().newMessageArrived(messageDTO);
        }
    }

    /**
     * True as soon as any of the seven presenter-backed screens reports a visible view, checked in
     * this order. The CHECK_NEW_SERVICE member is never consulted.
     */
    public boolean isAppVisible(){
        return (isMainActivityVisible() ||
                isDialogActivityVisible() ||
                isFriendsActivityVisible() ||
                isUsersActivityVisible() ||
                isSettingsActivityVisible() ||
                isImageViewerActivityVisible() ||
                isBackgroundActivityVisible()
        );
    }

    public boolean isMainActivityVisible(){
        return getMainPresenter() != null && getMainPresenter().isViewVisible();
    }

    public boolean isDialogActivityVisible(){
        return getDialogPresenter() != null && getDialogPresenter().isViewVisible();
    }

    public boolean isFriendsActivityVisible(){
        return getFriendsPresenter() != null && getFriendsPresenter().isViewVisible();
    }

    public boolean isUsersActivityVisible(){
        return getUsersPresenter() != null && getUsersPresenter().isViewVisible();
    }

    /**
     * Private because only isAppVisible needs the settings, image viewer and background checks.
     */
    private boolean isSettingsActivityVisible(){
        return getSettingsPresenter() != null && getSettingsPresenter().isViewVisible();
    }

    private boolean isImageViewerActivityVisible(){
        return getImageViewerPresenter() != null && getImageViewerPresenter().isViewVisible();
    }

    private boolean isBackgroundActivityVisible(){
        return getBackgroundPresenter() != null && getBackgroundPresenter().isViewVisible();
    }

    /**
     * Returns a new empty list when the presenter is absent, so callers can iterate without a null
     * check; otherwise it returns whatever the presenter returns.
     */
    public List<DialogDTO> getMainPresenterDialogDTOs(){
        return getMainPresenter() == null ? new ArrayList<DialogDTO>() : getMainPresenter().getDialogDTOs();
    }

    public List<MessageDTO> getDialogPresenterMessageDTOs(){
        return getDialogPresenter() == null ? new ArrayList<MessageDTO>() : getDialogPresenter().getMessageDTOs();
    }

    public List<UserDTO> getMainPresenterUserDTOs(){
        return getMainPresenter() == null ? new ArrayList<UserDTO>() : getMainPresenter().getUserDTOs();
    }

    public UserDTO getDialogPresenterUserDTO(){
        return getDialogPresenter() == null ? null : getDialogPresenter().getUserDTO();
    }

    public List<UserDTO> getFriendsPresenterAllUserDTOs(){
        return getFriendsPresenter() == null ? new ArrayList<UserDTO>() : getFriendsPresenter().getAllUserDTOs();
    }

    public boolean isFriendsActivityTabAllFriendsVisible(){
        // Reports false when no friends presenter is registered.
        return getFriendsPresenter() == null ? false : getFriendsPresenter().isTabAllFriendsVisible();
    }

    public void friendsActivityLoadOnlineFriends(){
        if(getFriendsPresenter() != null){
            getFriendsPresenter().loadOnlineFriends();
        }
    }

    /**
     * Unchecked cast: the member under MAIN_PRESENTER must implement IMainPresenterForMediator, or
     * a ClassCastException is thrown here.
     */
    private IMainPresenterForMediator getMainPresenter(){
        return (IMainPresenterForMediator) items.get(Tag.MAIN_PRESENTER);
    }
    private IDialogPresenterForMediator getDialogPresenter(){
        return (IDialogPresenterForMediator) items.get(Tag.DIALOG_PRESENTER);
    }
    private IFriendsPresenterForMediator getFriendsPresenter(){
        return (IFriendsPresenterForMediator) items.get(Tag.FRIENDS_PRESENTER);
    }
    /**
     * The users, settings, image viewer and background slots only need the base interface, since
     * the mediator only asks them for visibility.
     */
    private IBasePresenterForMediator getUsersPresenter(){
        return (IBasePresenterForMediator) items.get(Tag.USERS_PRESENTER);
    }
    private IBasePresenterForMediator getSettingsPresenter(){
        return (IBasePresenterForMediator) items.get(Tag.SETTINGS_PRESENTER);
    }
    private IBasePresenterForMediator getImageViewerPresenter(){
        return (IBasePresenterForMediator) items.get(Tag.IMAGE_VIEWER_PRESENTER);
    }
    private IBasePresenterForMediator getBackgroundPresenter(){
        return (IBasePresenterForMediator) items.get(Tag.BACKGROUND_PRESENTER);
    }
}
