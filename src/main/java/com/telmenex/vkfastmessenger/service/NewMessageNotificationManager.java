/*
 * Turns an incoming message into a system notification when the app is not visible and neither the
 * settings nor the dialog suppress it. show runs these checks against the mediator, the shared
 * preferences and the stored dialog, then picks a large icon. A message with chat id 0 gets the
 * sender's photo loaded through Picasso; any other chat id gets a bundled group drawable. mShow
 * builds and posts the notification, sets the launcher badge and raises the stored unread count.
 */
package com.telmenex.vkfastmessenger.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.telmenex.vkfastmessenger.MApplication;
import com.telmenex.vkfastmessenger.R;
import com.telmenex.vkfastmessenger.data.IDataProviderPresentable;
import com.telmenex.vkfastmessenger.dto.DialogDTO;
import com.telmenex.vkfastmessenger.dto.MessageDTO;
import com.telmenex.vkfastmessenger.mediator.IMediator;
import com.telmenex.vkfastmessenger.sharedprefs.ISharedPrefsNewMessageNotificationManager;
import com.telmenex.vkfastmessenger.utils.FirebaseManager;
import com.telmenex.vkfastmessenger.utils.PicassoLoader;
import com.telmenex.vkfastmessenger.view.main.MainActivity;
import com.vk.sdk.VKUIHelper;

import javax.inject.Inject;

import me.leolin.shortcutbadger.ShortcutBadger;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NewMessageNotificationManager implements INewMessageNotificationManager {
    @Inject
    ISharedPrefsNewMessageNotificationManager sharedPrefs;
    @Inject
    IMediator mediator;
    @Inject
    IDataProviderPresentable dataProvider;

    public NewMessageNotificationManager() {
        MApplication.getInstance().getDagger2RealComponents().inject(this);
    }

    @Override
    public void show(final MessageDTO messageDTO) {
        // Each early return drops the message with no notification and leaves the unread count
        // unchanged.
        if (mediator.isAppVisible() || messageDTO.isRead()) {
            return;
        }

        if (!sharedPrefs.isShowNotification()) {
            return;
        }
        // The dialog is read synchronously from the database on the calling thread; a dialog
        // missing there suppresses the notification.
        DialogDTO dialogDTO = dataProvider.getDialogDTOFromDBForIdSync(messageDTO.getHistoryId());

        if (dialogDTO == null || dialogDTO.isMuted()) {
            return;
        }

        if (messageDTO.getChatId() == 0) {
            final String userPhotoURL = messageDTO.getUser().getPhotoURLForNotification();
            if (userPhotoURL.isEmpty()) {
                mShow(messageDTO, null);
            } else {
                // With subscribeOn(computation), call runs on a computation thread, so the Picasso
                // load is posted to a handler on the main looper and is handed the subscriber to
                // report to.
                Observable<Bitmap> itemsObservable = Observable.create(new Observable.OnSubscribe<Bitmap>() {
                    @Override
                    public void call(final Subscriber<? super Bitmap> subscriber) {
                        Handler mainHandler = new Handler(MApplication.getInstance().getMainLooper());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                PicassoLoader.loadToBitmap(userPhotoURL, subscriber);
                            }
                        });
                    }
                });

                itemsObservable
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<Bitmap>() {
                            @Override
                            public void onCompleted() {

                            }

                            // A failed photo load still posts the notification, only without a
                            // large icon.
                            @Override
                            public void onError(Throwable e) {
                                mShow(messageDTO, null);
                            }

                            @Override
                            public void onNext(Bitmap bitmap) {
                                mShow(messageDTO, bitmap);
                            }
                        });
            }
        } else {
            // The group drawable is decoded synchronously on the calling thread.
            Bitmap bitmap = BitmapFactory.decodeResource(MApplication.getAppResources(), R.drawable.ic_group_white_24dp);
            mShow(messageDTO, bitmap);
        }
    }

    /**
     * Runs on the main thread after a photo load and on the caller's thread otherwise.
     */
    private void mShow(MessageDTO messageDTO, Bitmap largeIcon) {
        String title = messageDTO.getUser().getFullName();

        String message = messageDTO.getMessageWithAttachments(false);
        Intent intent = new Intent(MApplication.getInstance(), MainActivity.class);
        // The dialog is looked up again; if it is gone by now, a minimal DialogDTO with the
        // message's history id, sender and date is built, so the extra is never null.
        DialogDTO dialogDTO = dataProvider.getDialogDTOFromDBForIdSync(messageDTO.getHistoryId());
        if (dialogDTO == null) {
            dialogDTO = new DialogDTO();
            dialogDTO.setHistoryId(messageDTO.getHistoryId());
            dialogDTO.setUser(messageDTO.getUser());
            dialogDTO.setMessageDate(messageDTO.getDate());
        }
        intent.putExtra("newDialogDTO", dialogDTO);
        // FLAG_ONE_SHOT allows the pending intent to be sent only once. FLAG_UPDATE_CURRENT puts
        // this message's dialog into a pending intent still kept for the notification it replaces.
        PendingIntent pendingIntent = PendingIntent.getActivity(MApplication.getInstance(), 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        // The count shown is the stored unread count plus this message: with 2 stored, the
        // notification and the launcher badge both show 3, and incUnreadMessagesNum is called
        // afterwards to raise the stored count.
        int number = sharedPrefs.getUnreadMessagesNum() + 1;

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(MApplication.getInstance())
                .setSmallIcon(R.drawable.ic_launcher_mono)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setNumber(number);

        if (largeIcon != null) {
            notificationBuilder.setLargeIcon(largeIcon);
        }

        if (sharedPrefs.isSoundNotification()) {
            notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }

        // The LED color is resolved through the VK SDK's application context, so the lights are
        // skipped while that context is null; they blink 500 ms on and 2000 ms off.
        if (VKUIHelper.getApplicationContext() != null && sharedPrefs.isLedNotification()) {
            notificationBuilder.setLights(ContextCompat.getColor(VKUIHelper.getApplicationContext(), R.color.notification), 500, 2000);
        }

        NotificationManager notificationManager =
                (NotificationManager) MApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

        // Every notification uses id 0, so each new message replaces the one already shown instead
        // of adding another.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());

        ShortcutBadger.applyCount(VKUIHelper.getApplicationContext(), number);
        sharedPrefs.incUnreadMessagesNum();
        FirebaseManager.logNotificationShow();
    }

}
