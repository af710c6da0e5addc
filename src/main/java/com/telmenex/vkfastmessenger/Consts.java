package com.telmenex.vkfastmessenger;

/**
 * All values are milliseconds. The sleeping times are polling periods, each paired with a screen
 * or with idle.
 */
public interface Consts {
    long STATUS_MANAGER_TICK_IN_MSEC = 2500;
    long CHECK_NEW_MINIMAL_TICK_IN_MSEC = 2500;

    long CHECK_NEW_MESSAGE_TIME_MANAGER_SLEEPING_TIME_USERS_ACTIVITY_IN_MSEC = 60 * 1000;
    long CHECK_NEW_MESSAGE_TIME_MANAGER_SLEEPING_TIME_FRIENDS_ACTIVITY_IN_MSEC = 60 * 1000;
    long CHECK_NEW_MESSAGE_TIME_MANAGER_SLEEPING_TIME_MAIN_ACTIVITY_IN_MSEC = (long) 30 * 1000;
    /**
     * 60 * 15 * 1000 = 900000 ms, which is 15 minutes. The (long) cast makes the multiplication
     * long arithmetic.
     */
    long CHECK_NEW_MESSAGE_TIME_MANAGER_SLEEPING_TIME_IDLE_IN_MSEC = (long) 60 * 15 * 1000;
    long CHECK_NEW_MESSAGE_TIME_MANAGER_SLEEPING_TIME_DIALOG_ACTIVITY_IN_MSEC = (long) 10000;

    long READ_STATUS_MANAGER_MAIN_TIME_TO_READ_IN_MSEC = (long) 30 * 1000;
    /**
     * Long.MAX_VALUE means the idle read interval never elapses. Adding anything to it overflows
     * to a negative value.
     */
    long READ_STATUS_MANAGER_IDLE_TIME_TO_READ_IN_MSEC = Long.MAX_VALUE;
    long READ_STATUS_MANAGER_DIALOG_TIME_TO_READ_IN_MSEC = 15 * 1000;
    long READ_STATUS_MANAGER_DIALOG_TIME_TO_SET_READ_IN_MSEC = (long) 1 * 1000;

    long SET_ONLINE_STATUS_MANAGER_MAIN_TIME_TO_READ_IN_MSEC = (long) 60 * 1000;

    long SEACRH_USERS_DELAY_IN_MSEC = 1000;
    long SEACRH_USERS_CLEAR_DELAY_IN_MSEC = 100;


    long CHECK_USERS_ONLINE_STATUS_MANAGER_SLEEPING_TIME_MAIN_ACTIVITY_IN_MSEC = 1 * 60 * 1000;
    long CHECK_USERS_ONLINE_STATUS_MANAGER_SLEEPING_TIME_FRIENDS_ACTIVITY_IN_MSEC = 30 * 1000;
    long CHECK_USERS_ONLINE_STATUS_MANAGER_SLEEPING_TIME_DIALOG_ACTIVITY_IN_MSEC = 15 * 1000;

}
