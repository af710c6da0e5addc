/*
 * Defines the friends screen's calls into its presenter: search text, paging all friends,
 * reloading online friends and clearing the cache.
 */
package com.telmenex.vkfastmessenger.presenter.friends;

import com.telmenex.vkfastmessenger.presenter.IBasePresenter;

public interface IFriendsPresenter extends IBasePresenter {
    void setSearchString(String searchString);

    void checkForNewItems(int position, boolean isOnlineMode);

    void loadOnlineFriends();

    void clearAllFriendsCache();

    void loadAllFriends();
}
