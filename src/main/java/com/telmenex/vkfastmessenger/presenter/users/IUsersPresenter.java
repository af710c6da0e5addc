/*
 * Declares the search, cache and paging calls a users list makes on its presenter.
 */
package com.telmenex.vkfastmessenger.presenter.users;

import com.telmenex.vkfastmessenger.presenter.IBasePresenter;

public interface IUsersPresenter extends IBasePresenter {
    void setSearchString(String searchString);

    void clearCache();

    void clearCounter();

    void loadUsers();

    void checkForNewItems(int lastItemPos);
}
