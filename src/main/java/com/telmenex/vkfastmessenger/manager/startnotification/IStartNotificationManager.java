/*
 * Declares the start-notification contract and the item name it uses.
 */
package com.telmenex.vkfastmessenger.manager.startnotification;

public interface IStartNotificationManager {

    String INVISIBLE_MODE_NAME = "InvisibleMode";

    @Deprecated
    void process();
}
