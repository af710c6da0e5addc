/*
 * Defines the main screen's calls into its presenter: paging dialogs through a cache, loading the
 * own profile, resetting the cache or its counter, and resyncing against the current dialog.
 */
package com.telmenex.vkfastmessenger.presenter.main;

import com.telmenex.vkfastmessenger.dto.DialogDTO;
import com.telmenex.vkfastmessenger.dto.UserDTO;
import com.telmenex.vkfastmessenger.presenter.IBasePresenter;

public interface IMainPresenter extends IBasePresenter {
    boolean isEmpty();

    void loadDialogs();

    void checkForNewDialogs(int pos);

    void loadMyProfile();

    UserDTO getMyProfileDTO();

    void clearCache();

    void clearCounter();

    void setCurrentDialogDTO(DialogDTO dialogDTO);

    void updateAndSortDialogDTOsAccordingCurrentDialogDTO();

    boolean isNeedToReload();
}
