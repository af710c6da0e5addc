package com.telmenex.vkfastmessenger.service.checknewmessage;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.telmenex.vkfastmessenger.Consts;
import com.telmenex.vkfastmessenger.MApplication;
import com.telmenex.vkfastmessenger.data.IDataProviderPresentable;
import com.telmenex.vkfastmessenger.dto.MessageDTO;
import com.telmenex.vkfastmessenger.mediator.IMediator;
import com.telmenex.vkfastmessenger.service.INewMessageNotificationManager;
import com.telmenex.vkfastmessenger.utils.FirebaseManager;

import javax.inject.Inject;

import rx.Subscriber;

/**
 * Polls VK for the newest unread incoming message: once when created, then whenever the time
 * manager says the sleeping time of the visible screen has passed. The polling thread has no
 * Looper, so the data provider's VK callbacks, and with them the new message, arrive on the main
 * thread.
 */
public class CheckNewMessageService extends Service {
    @Inject
    IDataProviderPresentable dataProviderPresentable;
    @Inject
    IMediator mediator;
    @Inject
    ICheckNewMessageTimeManager checkNewMessageTimeManager;
    @Inject
    INewMessageNotificationManager newMessageNotificationManager;

    private Thread thread;

    @Override
    public void onCreate() {
        super.onCreate();
        MApplication.getInstance().getDagger2RealComponents().inject(this);

        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        if (MApplication.isOnlineWithToast(false)) {
                            check();
                        }
                        do {
                            Thread.sleep(Consts.CHECK_NEW_MINIMAL_TICK_IN_MSEC);
                        } while (!checkNewMessageTimeManager.isTimeToCheck());
                    }
                } catch (InterruptedException e) {
                    // onDestroy interrupts the sleep to end the polling.
                }
            }
        });
        thread.start();
    }

    private void check() {
        // A fresh subscriber per check: onCompleted comes before onNext and is not the end, and a
        // VK error brings no callback at all.
        dataProviderPresentable.loadLastIncomeMessageDTO(new Subscriber<MessageDTO>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(MessageDTO messageDTO) {
                mediator.newMessageArrived(messageDTO);
                newMessageNotificationManager.show(messageDTO);
                FirebaseManager.logMessageReceive(false);
            }
        });
    }

    @Override
    public void onDestroy() {
        thread.interrupt();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
