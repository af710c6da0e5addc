package com.telmenex.vkfastmessenger.service.checknewmessage;

/**
 * Paces the polling for new messages by the visible screen. Shared by the polling service and the
 * push service.
 */
public interface ICheckNewMessageTimeManager {
    /**
     * Called once per CHECK_NEW_MINIMAL_TICK_IN_MSEC. True when the sleeping time of the visible
     * screen has passed; the count then starts again.
     */
    boolean isTimeToCheck();

    /**
     * Starts the count again, as if a check had just been made.
     */
    void reset();
}
