package com.telmenex.vkfastmessenger.view.main;

import com.telmenex.vkfastmessenger.dto.DialogDTO;
import com.telmenex.vkfastmessenger.dto.OnlineUserDTO;
import com.telmenex.vkfastmessenger.view.IBaseView;

public interface IMainView extends IBaseView {
    void addItem(DialogDTO item);
    void clearItems();
    /**
     * hasMore tells whether another page of dialogs can still be requested.
     */
    void completeLoading(boolean hasMore);
    void myProfileIsLoaded();
    void setItemRead(DialogDTO item);
    void setItemOnlineStatus(OnlineUserDTO item);
    void refreshItemFromPosition(DialogDTO item, int position);
}
