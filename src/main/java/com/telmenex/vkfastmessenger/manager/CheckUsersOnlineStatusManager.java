/*
 * Refreshes users' online status on the BaseStatusManager tick loop, picking both the interval and
 * the users from which screen the mediator reports as visible. The main screen sends its
 * presenter's users and the dialog screen sends its single user. The friends screen sends all
 * friends, or asks the mediator to load online friends when that tab is not shown.
 */
package com.telmenex.vkfastmessenger.manager;

import com.telmenex.vkfastmessenger.Consts;
import com.telmenex.vkfastmessenger.MApplication;
import com.telmenex.vkfastmessenger.data.IDataProviderPresentable;
import com.telmenex.vkfastmessenger.dto.UserDTO;
import com.telmenex.vkfastmessenger.mediator.IMediator;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * проверка онлайн статуса пользователей через интервалы времени, в зависимости
 * от того какой экран активити сейчас видим
 */
public class CheckUsersOnlineStatusManager extends BaseStatusManager {

    @Inject
    IDataProviderPresentable dataProvider;
    @Inject
    IMediator mediator;

    @Override
    protected long getTotalTickCount() {
        // With no handled screen visible, Long.MAX_VALUE keeps the loop from calling process while
        // ticksCount keeps growing. Once a screen appears, process therefore runs on the next tick
        // if the count already exceeds that screen's interval.
        return mediator.isMainActivityVisible() ? Consts.CHECK_USERS_ONLINE_STATUS_MANAGER_SLEEPING_TIME_MAIN_ACTIVITY_IN_MSEC :
                mediator.isDialogActivityVisible() ? Consts.CHECK_USERS_ONLINE_STATUS_MANAGER_SLEEPING_TIME_DIALOG_ACTIVITY_IN_MSEC :
                mediator.isFriendsActivityVisible() ? Consts.CHECK_USERS_ONLINE_STATUS_MANAGER_SLEEPING_TIME_FRIENDS_ACTIVITY_IN_MSEC :
                Long.MAX_VALUE;
    }

    @Override
    protected void process() {

        if (mediator.isMainActivityVisible()) {
            List<UserDTO> userDTOs = mediator.getMainPresenterUserDTOs();
            dataProvider.checkUsersOnlineStatus(userDTOs);

        } else if (mediator.isDialogActivityVisible()) {
            UserDTO userDTO = mediator.getDialogPresenterUserDTO();
            // A null user gives an empty list, which is still passed to checkUsersOnlineStatus.
            List<UserDTO> usersDTOs = new ArrayList<>();
            if (userDTO != null) {
                usersDTOs.add(userDTO);
            }
            dataProvider.checkUsersOnlineStatus(usersDTOs);

        } else if (mediator.isFriendsActivityVisible()) {
            if (mediator.isFriendsActivityTabAllFriendsVisible()) {
                List<UserDTO> userDTOs = mediator.getFriendsPresenterAllUserDTOs();
                dataProvider.checkUsersOnlineStatus(userDTOs);
            } else {
                mediator.friendsActivityLoadOnlineFriends();
            }
        }

    }

    @Override
    public void start() {
        // Runs one check at once on the caller's thread, then zeroes the counter so the loop waits
        // a full interval before its next check.
        process();
        reset();
        super.start();
    }


    public CheckUsersOnlineStatusManager() {
        MApplication.getInstance().getDagger2RealComponents().inject(this);
    }
}
