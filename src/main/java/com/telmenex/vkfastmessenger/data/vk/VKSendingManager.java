package com.telmenex.vkfastmessenger.data.vk;

import android.graphics.Bitmap;

import com.telmenex.vkfastmessenger.dto.SendingMessageDTO;
import com.telmenex.vkfastmessenger.utils.ThrowableManager;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKPhotoArray;
import com.vk.sdk.api.photo.VKImageParameters;
import com.vk.sdk.api.photo.VKUploadImage;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

/**
 * Sends an outgoing message, uploading any attached photos first.
 */
class VKSendingManager {

    /**
     * Photos upload concurrently. Each success adds its id, and the send runs once the id count
     * equals the number of photos that could be read, so ids are collected in completion order. A
     * photo whose file is gone is skipped. Any upload error
     * goes to onError while other uploads may still finish. Every bitmap is recycled after its
     * upload attempt, so callers must not reuse it.
     */
    void sendMessage(final SendingMessageDTO sendingMessageDTO, final Subscriber<? super Void> presenterSubscriber) {
        final VKApiMessagesExtension vkApiMessagesExtension = new VKApiMessagesExtension();
        final List<Integer> bitmapIds = new ArrayList<>();
        final List<Bitmap> photos = new ArrayList<>();
        for (int i = 0; i < sendingMessageDTO.getAttachedPhotoAmount(); i++) {
            Bitmap photo = sendingMessageDTO.getAttachedPhoto(i);
            if (photo != null) {
                photos.add(photo);
            }
        }

        final Runnable sendRunnable = new Runnable() {
            @Override
            public void run() {
                VKRequest request = vkApiMessagesExtension.send(bitmapIds, sendingMessageDTO);
                request.executeWithListener(new VKRequest.VKRequestListener() {
                    @Override
                    public void onComplete(VKResponse response) {
                        super.onComplete(response);

                        presenterSubscriber.onNext(null);
                        presenterSubscriber.onCompleted();
                    }

                    @Override
                    public void onError(VKError error) {
                        super.onError(error);

                        ThrowableManager.process(error);
                        presenterSubscriber.onError(new RuntimeException(error.toString()));
                    }
                });
            }
        };

        // With no photos to upload, the message is sent at once.
        if (photos.isEmpty()) {
            sendRunnable.run();
        } else {
            for (int i = 0; i < photos.size(); i++) {
                final Bitmap photo = photos.get(i);
                if (photo != null) {
                    // Photos are uploaded as JPEG at quality 0.5.
                    VKUploadImage vkUploadImage = new VKUploadImage(photo, VKImageParameters.jpgImage(0.5f));
                    VKRequest request = VKApi.uploadMessagesPhotoRequest(vkUploadImage);

                    request.executeWithListener(new VKRequest.VKRequestListener() {
                        @Override
                        public void onComplete(VKResponse response) {
                            VKPhotoArray photoArray = (VKPhotoArray) response.parsedModel;
                            // Only the first photo in each upload response is used.
                            bitmapIds.add(photoArray.get(0).id);

                            photo.recycle();

                            // send once every photo that could be read has been uploaded
                            if (bitmapIds.size() == photos.size()) {
                                sendRunnable.run();
                            }
                        }

                        @Override
                        public void onError(VKError error) {
                            super.onError(error);
                            ThrowableManager.process(error);

                            photo.recycle();
                            presenterSubscriber.onError(new RuntimeException(error.toString()));
                        }
                    });
                }
            }
        }
    }
}
