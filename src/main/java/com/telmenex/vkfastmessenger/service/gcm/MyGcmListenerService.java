package com.telmenex.vkfastmessenger.service.gcm;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.telmenex.vkfastmessenger.MApplication;
import com.telmenex.vkfastmessenger.data.IDataProviderPresentable;
import com.telmenex.vkfastmessenger.dto.MessageDTO;
import com.telmenex.vkfastmessenger.mediator.IMediator;
import com.telmenex.vkfastmessenger.service.INewMessageNotificationManager;
import com.telmenex.vkfastmessenger.service.checknewmessage.ICheckNewMessageTimeManager;
import com.telmenex.vkfastmessenger.utils.FirebaseManager;

import javax.inject.Inject;

import rx.Subscriber;

/**
 * Receives VK pushes. A push about a new message carries its id under "msg_id"; the message is
 * loaded and handed on as the polling service does.
 */
public class MyGcmListenerService extends GcmListenerService {
    @Inject
    IDataProviderPresentable dataProviderPresentable;
    @Inject
    IMediator mediator;
    @Inject
    INewMessageNotificationManager newMessageNotificationManager;
    @Inject
    ICheckNewMessageTimeManager checkNewMessageTimeManager;

    @Override
    public void onCreate() {
        super.onCreate();
        MApplication.getInstance().getDagger2RealComponents().inject(this);
    }

    /**
     * Runs on a worker thread without a Looper, so the VK callbacks arrive on the main thread.
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        String messageId = data.getString("msg_id");
        if (messageId == null) {
            return;
        }
        dataProviderPresentable.loadMessage(Integer.parseInt(messageId), new Subscriber<MessageDTO>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(MessageDTO messageDTO) {
                // Null means the message was already handled.
                if (messageDTO != null) {
                    // The push brought the news, so the next poll waits a full period.
                    checkNewMessageTimeManager.reset();
                    mediator.newMessageArrived(messageDTO);
                    newMessageNotificationManager.show(messageDTO);
                    FirebaseManager.logMessageReceive(true);
                }
            }
        });
    }
}
