/*
 * Declares the start, stop and reset contract of the status managers, plus four BehaviorSubject
 * streams. As interface fields these are static and final, so all implementations and subscribers
 * share one instance of each.
 */
package com.telmenex.vkfastmessenger.manager;

import com.telmenex.vkfastmessenger.dto.DialogDTO;
import com.telmenex.vkfastmessenger.dto.MessageDTO;
import com.telmenex.vkfastmessenger.dto.OnlineUserDTO;

import rx.subjects.BehaviorSubject;

public interface IStatusManager {

    BehaviorSubject<DialogDTO> checkReadDialogDTOsSubject = BehaviorSubject.create();
    BehaviorSubject<MessageDTO> markAsReadSubject = BehaviorSubject.create();
    BehaviorSubject<MessageDTO> checkReadMessageDTOsSubject = BehaviorSubject.create();
    BehaviorSubject<OnlineUserDTO> onlineStatusSubject = BehaviorSubject.create();

    void start();

    void stop();

    void reset();

}
