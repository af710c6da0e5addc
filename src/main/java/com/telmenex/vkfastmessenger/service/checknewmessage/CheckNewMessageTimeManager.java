package com.telmenex.vkfastmessenger.service.checknewmessage;

import com.telmenex.vkfastmessenger.Consts;
import com.telmenex.vkfastmessenger.MApplication;
import com.telmenex.vkfastmessenger.mediator.IMediator;

import javax.inject.Inject;

/**
 * Counts the ticks slept since the last check against the sleeping time of the visible screen. The
 * screen is asked on every tick, so a switch to a faster screen is noticed on its next tick.
 */
public class CheckNewMessageTimeManager implements ICheckNewMessageTimeManager {
    @Inject
    IMediator mediator;

    private long sleptTime;

    public CheckNewMessageTimeManager() {
        MApplication.getInstance().getDagger2RealComponents().inject(this);
    }

    @Override
    public synchronized boolean isTimeToCheck() {
        sleptTime += Consts.CHECK_NEW_MINIMAL_TICK_IN_MSEC;
        if (sleptTime < getSleepingTime()) {
            return false;
        }
        sleptTime = 0;
        return true;
    }

    @Override
    public synchronized void reset() {
        sleptTime = 0;
    }

    private long getSleepingTime() {
        if (mediator.isDialogActivityVisible()) {
            return Consts.CHECK_NEW_MESSAGE_TIME_MANAGER_SLEEPING_TIME_DIALOG_ACTIVITY_IN_MSEC;
        } else if (mediator.isMainActivityVisible()) {
            return Consts.CHECK_NEW_MESSAGE_TIME_MANAGER_SLEEPING_TIME_MAIN_ACTIVITY_IN_MSEC;
        } else if (mediator.isFriendsActivityVisible()) {
            return Consts.CHECK_NEW_MESSAGE_TIME_MANAGER_SLEEPING_TIME_FRIENDS_ACTIVITY_IN_MSEC;
        } else if (mediator.isUsersActivityVisible()) {
            return Consts.CHECK_NEW_MESSAGE_TIME_MANAGER_SLEEPING_TIME_USERS_ACTIVITY_IN_MSEC;
        } else {
            return Consts.CHECK_NEW_MESSAGE_TIME_MANAGER_SLEEPING_TIME_IDLE_IN_MSEC;
        }
    }
}
