/*
 * Contract for showing a notification about one incoming message.
 */
package com.telmenex.vkfastmessenger.service;

import com.telmenex.vkfastmessenger.dto.MessageDTO;

public interface INewMessageNotificationManager {
    void show(final MessageDTO messageDTO);
}
