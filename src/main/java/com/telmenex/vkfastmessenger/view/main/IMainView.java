/*
 * Lists the calls the main screen accepts for its dialog list. Rows can be appended, cleared,
 * marked read, refreshed at a position or updated with a user's online status, and the end of
 * paging is signalled.
 */
package com.telmenex.vkfastmessenger.view.main;

import com.telmenex.vkfastmessenger.dto.DialogDTO;
import com.telmenex.vkfastmessenger.dto.OnlineUserDTO;
import com.telmenex.vkfastmessenger.view.IBaseView;

public interface IMainView extends IBaseView {
    void addItem(DialogDTO item);
    void clearItems();
    /**
     * totalComplete tells whether the last page of dialogs has arrived.
     */
    void completeLoading(boolean totalComplete);
    void myProfileIsLoaded();
    void setItemRead(DialogDTO item);
    void setItemOnlineStatus(OnlineUserDTO item);
    void refreshItemFromPosition(DialogDTO item, int position);
}
