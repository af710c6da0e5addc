/*
 * Deletes the messages the user has selected. It joins the ids of the selected MessageDTOs into
 * one comma-separated string and sends a single delete request, then reports the outcome to an
 * optional subscriber.
 */
package com.telmenex.vkfastmessenger.data.vk;

import com.telmenex.vkfastmessenger.dto.MessageDTO;
import com.telmenex.vkfastmessenger.utils.ThrowableManager;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.util.List;

import rx.Subscriber;

class VKDeleteManager {

    void deleteMessages(List<MessageDTO> messageDTOs, final Subscriber<? super Void> subscriber) {
        // Unselected entries are skipped. For example, selected ids 12 and 15 with 13 unselected
        // give "12,15".
        String messageIDs = "";
        for (MessageDTO messageDTO : messageDTOs) {
            if (messageDTO.isSelected()) {
                if (!messageIDs.isEmpty()) {
                    messageIDs += ",";
                }
                messageIDs += messageDTO.getId();
            }
        }

        // An empty list or one with nothing selected completes at once, with no network call.
        if (messageIDs.isEmpty()) {
            if (subscriber != null) {
                subscriber.onCompleted();
            }
            return;
        }

        // Each call creates a new extension, which runs its own injection.
        VKRequest request = new VKApiMessagesExtension().delete(messageIDs);
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);
                if (subscriber != null) {
                    subscriber.onCompleted();
                }
            }

            @Override
            public void onError(VKError error) {
                super.onError(error);
                // The error is logged before the subscriber hears of it; the subscriber may be
                // null throughout.
                ThrowableManager.process(error);
                if (subscriber != null) {
                    // An API error has no httpError, so the subscriber gets the VKError as text.
                    subscriber.onError(new RuntimeException(error.toString()));
                }
            }
        });
    }
}
