/*
 * Presenter for one conversation. It pages messages from the data provider into a local cache and
 * the view, and it sends, deletes and mutes through the provider on a computation thread, with
 * results delivered on the main thread. It also reacts to read-status and online-status events
 * pushed through IStatusManager subjects. currentDialogDTO is the state that most methods read and
 * several update, so setCurrentDialogDTO must run before loading or before any event arrives.
 * Background subscriptions are gathered in compositeSubscription and released in onDestroy, along
 * with the cached messages and thumbnail bitmaps.
 */
package com.telmenex.vkfastmessenger.presenter.dialog;

import android.app.Activity;
import android.graphics.Bitmap;

import com.telmenex.vkfastmessenger.MApplication;
import com.telmenex.vkfastmessenger.data.IDataProviderPresentable;
import com.telmenex.vkfastmessenger.di.QCheckReadStatusManager;
import com.telmenex.vkfastmessenger.di.QCheckUsersOnlineStatusManager;
import com.telmenex.vkfastmessenger.di.QSetReadStatusManager;
import com.telmenex.vkfastmessenger.dto.DialogDTO;
import com.telmenex.vkfastmessenger.dto.MessageDTO;
import com.telmenex.vkfastmessenger.dto.OnlineUserDTO;
import com.telmenex.vkfastmessenger.dto.SendingMessageDTO;
import com.telmenex.vkfastmessenger.dto.UserDTO;
import com.telmenex.vkfastmessenger.manager.IStatusManager;
import com.telmenex.vkfastmessenger.mediator.IMediator;
import com.telmenex.vkfastmessenger.mediator.IMediatorUser;
import com.telmenex.vkfastmessenger.presenter.BasePresenter;
import com.telmenex.vkfastmessenger.utils.FirebaseManager;
import com.telmenex.vkfastmessenger.utils.ThrowableManager;
import com.telmenex.vkfastmessenger.view.dialog.IDialogView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Implementing IMediatorUser makes the base constructor register this presenter under
 * DIALOG_PRESENTER.
 */
public class DialogPresenter extends BasePresenter
        implements IDialogPresenter, IMediatorUser, IDialogPresenterForMediator {

    /**
     * Sticky flag: setResult only ever turns it on, so one full-reload request outlasts later
     * partial results.
     */
    private boolean totalReload;
    private int result;
    private DialogDTO currentDialogDTO; /*dialog whose message presents in the view now  */
    private List<MessageDTO> messageDTOs = new ArrayList<>(); /*list of messages of the current dialog*/
    /**
     * Also the offset passed to the provider and the index from which loadMessages replays cached
     * items; after clearCounter with 30 cached, all 30 are re-added without a network call.
     */
    private int loadedMessagesNum; /*number of messages loaded to fill the list*/
    private int loadedMessagesNumInPortion;  /*number of messages per portion loaded to fill the list*/
    private boolean forwardDialogVisible;  /*true, if view displays forwardDialog*/
    private Bitmap currentThumbNail;
    private UUID tmpBitmapFileId;
    /**
     * Bitmaps are recycled when they leave this list, so callers must not draw them afterwards.
     */
    private List<Bitmap> thumbNails = new ArrayList<>();
    /**
     * Created lazily by getSendingMessageDTO; sendMessage reads it without creating it.
     */
    private SendingMessageDTO sendingMessageDTO;
    /**
     * Created once and reused for every camera capture.
     */
    private File cameraUriFile;
    /**
     * Each of these three holds the latest request of its kind; starting a new one cancels the
     * previous one.
     */
    private Subscription sendingSubscription;
    private Subscription deleteSubscription;
    private Subscription muteSubscription;

    /**
     * Holds the status-subject subscriptions from the initializer and every send, delete and mute
     * request, and unsubscribing it in onDestroy releases them all; RxJava unsubscribes anything
     * added to it after that point immediately.
     */
    private CompositeSubscription compositeSubscription =  new CompositeSubscription();

    @Override
    public int getResult() {
        return result;
    }

    @Override
    public List<MessageDTO> getMessageDTOs() {
        return messageDTOs;
    }

    @Override
    public void setCurrentThumbNail(Bitmap currentThumbNail) {this.currentThumbNail = currentThumbNail;}

    @Override
    public Bitmap getCurrentThumbNail() {return currentThumbNail;}

    @Override
    public void setTmpBitmapFileId(UUID tmpBitmapFileId) {
        this.tmpBitmapFileId = tmpBitmapFileId;
    }

    @Override
    public UUID getTmpBitmapFileId() {
        return tmpBitmapFileId;
    }

    @Override
    public List<Bitmap> getThumbNails() {return thumbNails;}

    @Override
    public void setCurrentDialogDTO(DialogDTO currentDialogDTO) {
        this.currentDialogDTO = currentDialogDTO;
    }

    @Override
    public void setForwardDialogVisible(boolean forwardDialogVisible) {this.forwardDialogVisible = forwardDialogVisible;}

    @Override
    public boolean isForwardDialogVisible() {
        return forwardDialogVisible;
    }

    /**
     * Filled by dagger2Inject during the base constructor, before this class's initializers run.
     */
    @Inject IDataProviderPresentable dataProvider;
    /**
     * Hides the base class mediator; the base constructor registers through its own field, which
     * the injector fills separately.
     */
    @Inject IMediator mediator;

    @Override
    protected IMediator.Tag getMediatorTag() {
        return IMediator.Tag.DIALOG_PRESENTER;
    }

    //region Status managers
    @QCheckReadStatusManager @Inject IStatusManager checkReadStatusManager;
    @QSetReadStatusManager   @Inject IStatusManager setReadStatusManager;
    @QCheckUsersOnlineStatusManager @Inject IStatusManager checkUsersOnlineStatusManager;
    //endregion

    {
        // Instance initializer: it runs after injection but subscribes before any view is
        // attached, and the handlers dereference the view and currentDialogDTO, so both must be
        // set before these static subjects emit; observeOn moves delivery to the main thread so
        // the view can be touched.
        compositeSubscription.add(
                IStatusManager.markAsReadSubject
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<MessageDTO>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(MessageDTO messageDTO) {
                                getCastedView().setItemRead(messageDTO);
                                currentDialogDTO.setRead(true);
                            }
                        }));

        // Handled the same way as markAsReadSubject: a read confirmation marks both the item and
        // the dialog as read.
        compositeSubscription.add(
                IStatusManager.checkReadMessageDTOsSubject
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<MessageDTO>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(MessageDTO messageDTO) {
                                getCastedView().setItemRead(messageDTO);
                                currentDialogDTO.setRead(true);
                            }
                        }));

        compositeSubscription.add(
                IStatusManager.onlineStatusSubject
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<OnlineUserDTO>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(OnlineUserDTO onlineUserDTO) {
                                // Events for any other user are ignored.
                                if (onlineUserDTO.getUserId() == currentDialogDTO.getUser().getId()) {
                                    getCastedView().setToolbarOnlineStatus(onlineUserDTO.getOnlineStatus());
                                }
                            }
                        }));

    }

    public DialogPresenter() {

    }

    @Override
    protected void dagger2Inject() {
        // Called from the base constructor, so it runs before this class's field initializers and
        // instance initializer.
        MApplication.getInstance().getDagger2RealComponents().inject(this);
    }

    /**
     * The check-read manager is only reset here, while the set-read and online managers are
     * started.
     */
    @Override
    public void onResume() {
        super.onResume();
        checkReadStatusManager.reset();
        setReadStatusManager.start();
        checkUsersOnlineStatusManager.start();
    }

    /**
     * Local cleanup comes before super.onDestroy, which then cancels mainSubscription and removes
     * the mediator registration.
     */
    @Override
    public void onDestroy() {
        setReadStatusManager.stop();
        if (sendingMessageDTO != null) { sendingMessageDTO.clear(); }
        messageDTOs.clear();
        checkReadStatusManager.reset();
        // Recycles every thumbnail, so the view must not draw them after destroy.
        removeAllThumbNails();
        compositeSubscription.unsubscribe();
        super.onDestroy();
    }

    @Override
    protected IDialogView getCastedView() {
        return (IDialogView) getView();
    }

    /**
     * Keeps the cache but restarts replay, so the next loadMessages re-adds every cached message
     * instead of fetching.
     */
    @Override
    public void clearCounter() {
        loadedMessagesNum = 0;
    }

    /**
     * Drops both the cache and the counter, so the next loadMessages fetches from offset 0.
     */
    @Override
    public void clearCache() {
        loadedMessagesNum = 0;
        messageDTOs.clear();
    }

    /**
     * Serves from the cache when it holds items past loadedMessagesNum, and otherwise requests the
     * next page from the provider at that offset; each page item is cached, shown and counted.
     */
    @Override
    public void loadMessages() {

        boolean fromCache = false;
        // Replays cached items from the counter onward; with 45 cached and the counter at 0,
        // indices 0 to 44 are added and the counter becomes 45.
        for (int i = loadedMessagesNum; i < messageDTOs.size(); i++) {
            getCastedView().addItem(messageDTOs.get(i));
            fromCache = true;
        }

        // A cache hit reports that more may follow, so reaching the end of the list leads to a
        // network request for the next page.
        if(fromCache) {

            getCastedView().completeLoading(false);
            loadedMessagesNum = messageDTOs.size();
        }
        else {
            // Counts only this request, so the end-of-history test looks at this page and not the
            // total.
            loadedMessagesNumInPortion = 0;
            Observable<MessageDTO> observable = Observable.create(new Observable.OnSubscribe<MessageDTO>() {
                @Override
                public void call(Subscriber<? super MessageDTO> subscriber) {
                    // Runs on a computation thread and reads loadedMessagesNum when the
                    // subscription starts.
                    dataProvider.loadMessages(currentDialogDTO.getHistoryId(), loadedMessagesNum, subscriber);
                }}
            );

            // This subscription goes into mainSubscription rather than compositeSubscription, so
            // the base onDestroy releases it.
            mainSubscription = observable
                    .onBackpressureBuffer()
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<MessageDTO>() {
                        @Override
                        public void onCompleted() {
                            // a portion shorter than 30 means there is nothing more to load
                            getCastedView().completeLoading(loadedMessagesNumInPortion < IDataProviderPresentable.MESSAGES_PORTION);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // An error ends loading with the same flag as reaching the last page.
                            ThrowableManager.process(e);
                            getCastedView().completeLoading(true);
                        }

                        // Delivered on the main thread, so the cache list and the counters change
                        // only there.
                        @Override
                        public void onNext(MessageDTO messageDTO) {
                            messageDTOs.add(messageDTO);
                            getCastedView().addItem(messageDTO);
                            loadedMessagesNum++;
                            loadedMessagesNumInPortion++;
                        }
                    });
        }
    }

    @Override
    public UserDTO getMyProfile() {
        return dataProvider.getMyProfile();
    }

    /**
     * Loads more only when position lies past the loaded items: with 30 loaded, position 29 does
     * nothing and position 30 calls loadMessages.
     */
    @Override
    public void checkForNewMessages(int position) {
        if (position + 1 > loadedMessagesNum) {
            loadMessages();
        }
    }

    /**
     * getSendingMessageDTO must have been called first, since the draft is read here without a
     * null check.
     */
    @Override
    public void sendMessage() {

        Observable<Void> observable =  Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                // The dialog id is stamped at subscription time on the computation thread, just
                // before the provider gets the draft.
                sendingMessageDTO.setDialogId(currentDialogDTO.getHistoryId());
                dataProvider.sendMessage(sendingMessageDTO, subscriber);
            }
        });
        // Cancels any send still in flight so that only the latest one can update the view.
        removeSubscription(sendingSubscription);
        sendingSubscription = observable
                .onBackpressureBuffer()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ThrowableManager.process(e);
                        getCastedView().processSendingError(e);
                    }

                    // On success the dialog summary shows the sent text as an unread outgoing
                    // message, then the cache is dropped and the first page is reloaded from the
                    // provider.
                    @Override
                    public void onNext(Void aVoid) {
                        currentDialogDTO.setMessage(sendingMessageDTO.getMessage());
                        currentDialogDTO.setMessageDate(new Date());
                        currentDialogDTO.setRead(false);
                        currentDialogDTO.setOut(true);
                        getCastedView().messageWasSent();
                        clearCache();
                        loadMessages();
                    }
                });
        compositeSubscription.add(sendingSubscription);
    }

    /**
     * Sends null instead of the dialog once a full reload has been requested; setResult(OK, true)
     * followed by setResult(OK, false) still sends null.
     */
    @Override
    public void setResult(int result, boolean totalReload) {
        if (!this.totalReload) {
            this.totalReload = totalReload;
        }
        this.result = result;
        getCastedView().setActivityResult(result, this.totalReload ? null : currentDialogDTO);
    }

    /**
     * This parameter hides the cache field. On success the deleted messages leave the cache and
     * the loaded count too, so the next page starts after the messages still shown.
     */
    @Override
    public void deleteMessages(final List<MessageDTO> messageDTOs) {

        Observable<Void> observable =  Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                dataProvider.deleteMessages(messageDTOs, subscriber);
            }
        });
        // Only the newest delete request stays active.
        removeSubscription(deleteSubscription);
        deleteSubscription = observable
                .onBackpressureBuffer()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {
                        // View items are removed only on success; errors are only reported.
                        getCastedView().deleteSelectedItems();
                        // The counter drops only for messages found in the cache; deleting 3 of 40
                        // cached leaves it at 37.
                        for (MessageDTO messageDTO : messageDTOs) {
                            if (DialogPresenter.this.messageDTOs.remove(messageDTO)) {
                                loadedMessagesNum--;
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ThrowableManager.process(e);
                    }

                    @Override
                    public void onNext(Void aVoid) {

                    }
                });
        compositeSubscription.add(deleteSubscription);
    }

    /**
     * The same draft is reused across sends and is cleared only in onDestroy.
     */
    @Override
    public SendingMessageDTO getSendingMessageDTO() {
        if(sendingMessageDTO == null) {
            sendingMessageDTO = new SendingMessageDTO();
        }
        return sendingMessageDTO;
    }

    /**
     * parent matters only on the first call; later calls return the cached file even for another
     * parent.
     */
    @Override
    public File getCameraUriFile(File parent) {
        if (cameraUriFile == null) {
            cameraUriFile = new File(parent, "photo_attach.jpg");
        }
        return cameraUriFile;
    }

    /**
     * Chats use their own title, while one-to-one dialogs show the partner's full name.
     */
    @Override
    public String getTitle() {
        return currentDialogDTO.isChat()
                ? currentDialogDTO.getTitle()
                : currentDialogDTO.getUser().getFullName();
    }

    /**
     * Messages for other dialogs are ignored; for this dialog, every unread outgoing item is
     * marked read before the new message is added.
     */
    @Override
    public void newMessageArrived(MessageDTO messageDTO) {
            if (messageDTO.getHistoryId() == currentDialogDTO.getHistoryId()) {

                for (MessageDTO item: messageDTOs) {
                    if(item.isOut() && !item.isRead()) {
                        item.setRead(true);
                        getCastedView().setItemRead(item);
                    }
                }

                // Inserted at index 0, so the newest message sits at the head of the cache;
                // loadedMessagesNum is left unchanged.
                messageDTOs.add(0, messageDTO);
                getCastedView().addItem(messageDTO);
                // Both managers are reset so that read tracking starts again from the new message.
                checkReadStatusManager.reset();
                setReadStatusManager.reset();
                currentDialogDTO.setMessage(messageDTO.getBody());
                currentDialogDTO.setMessageDate(messageDTO.getDate());
                currentDialogDTO.setRead(false);
                currentDialogDTO.setOut(false);
                // Attachments or forwards request a full reload, and a text-only message passes
                // the updated dialog instead.
                setResult(Activity.RESULT_OK, !messageDTO.getAttachments().isEmpty() || !messageDTO.getForwards().isEmpty());
            }
    }

    @Override
    public UserDTO getUserDTO() {
        return currentDialogDTO.getUser();
    }

    @Override
    public void addThumbNail(Bitmap thumbNail) {
        thumbNails.add(thumbNail);
    }

    /**
     * The bitmap is recycled even if it was not in the list, so the caller must not use it again.
     */
    @Override
    public void removeThumbNail(Bitmap thumbNail) {
        thumbNails.remove(thumbNail);
        thumbNail.recycle();
    }

    @Override
    public void removeAllThumbNails() {
        for (Bitmap bitmap: thumbNails) {
            bitmap.recycle();
        }
        thumbNails.clear();
    }

    @Override
    public boolean isChat() {
        return currentDialogDTO.isChat();
    }

    @Override
    public int getHistoryId() {
        return currentDialogDTO.getHistoryId();
    }

    @Override
    public String getPhotoUrl() {
        return currentDialogDTO.getPhotoURL();
    }

    @Override
    public UserDTO.OnlineStatus getUserOnlineStatus() {
        return currentDialogDTO.getUser().getOnlineStatus();
    }

    @Override
    public void performMuteAction() {

        Observable<Boolean> observable =  Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                dataProvider.switchMuted(subscriber, currentDialogDTO);
            }
        });
        removeSubscription(muteSubscription);
        muteSubscription = observable
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ThrowableManager.process(e);
                    }

                    @Override
                    public void onNext(Boolean isMuted) {
                        // Updates the view, tells the caller to refresh only this dialog, and logs
                        // the new state through FirebaseManager.
                        getCastedView().setMuted(isMuted, true);
                        setResult(Activity.RESULT_OK, false);
                        FirebaseManager.logMessagesMuteDone(isMuted);
                    }
                });
        compositeSubscription.add(muteSubscription);
    }

    @Override
    public boolean isMuted() {
        return currentDialogDTO.isMuted();
    }

    /**
     * Unsubscribing stops the old request from delivering, and removing it keeps the composite
     * from holding finished requests.
     */
    private void removeSubscription(Subscription subscription) {
        if(subscription != null) subscription.unsubscribe();
        compositeSubscription.remove(subscription);
    }

}
