/*
 * Presents the main list of dialogs. Every loaded dialog is kept in dialogDTOs and replayed to the
 * view before the data provider is asked for more. Loads run as Rx streams, with the source on the
 * computation scheduler and callbacks on the main thread. A page's subscription unsubscribes
 * itself when done, which is how checkForNewDialogs knows that no page is in flight. New messages
 * move their dialog to the top, and a dialog changed elsewhere is merged back and the list
 * re-sorted by date. Two static status subjects update read and online marks, and three status
 * managers start at different points and all stop in onDestroy.
 */
package com.telmenex.vkfastmessenger.presenter.main;

import com.telmenex.vkfastmessenger.MApplication;
import com.telmenex.vkfastmessenger.data.IDataProviderPresentable;
import com.telmenex.vkfastmessenger.di.QCheckReadStatusManager;
import com.telmenex.vkfastmessenger.di.QCheckUsersOnlineStatusManager;
import com.telmenex.vkfastmessenger.di.QSetOnlineStatusManager;
import com.telmenex.vkfastmessenger.dto.DialogDTO;
import com.telmenex.vkfastmessenger.dto.MessageDTO;
import com.telmenex.vkfastmessenger.dto.OnlineUserDTO;
import com.telmenex.vkfastmessenger.dto.UserDTO;
import com.telmenex.vkfastmessenger.manager.IStatusManager;
import com.telmenex.vkfastmessenger.mediator.IMediator;
import com.telmenex.vkfastmessenger.mediator.IMediatorUser;
import com.telmenex.vkfastmessenger.presenter.BasePresenter;
import com.telmenex.vkfastmessenger.utils.ThrowableManager;
import com.telmenex.vkfastmessenger.view.main.IMainView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MainPresenter extends BasePresenter implements IMainPresenter, IMediatorUser, IMainPresenterForMediator {
	@Inject IDataProviderPresentable dataProviderPresentable;

    @QCheckReadStatusManager
    @Inject IStatusManager checkReadStatusManager;

    @QSetOnlineStatusManager
    @Inject IStatusManager setOnlineStatusManager;

    @QCheckUsersOnlineStatusManager
    @Inject IStatusManager checkUsersOnlineStatusManager;

    /**
     * loadedDialogsNum is both the count of cached dialogs already handed to the view and the
     * offset of the next network page; loadedDialogsNumInPortion counts the items of the current
     * page only.
     */
    private int loadedDialogsNum, loadedDialogsNumInPortion;
    private List<DialogDTO> dialogDTOs = new ArrayList<>();

    /**
     * Kept so the profile load can unsubscribe itself from its own callbacks and be dropped in
     * onDestroy.
     */
    private Subscription myProfileSubscription;
    private DialogDTO currentDialogDTO;
    /**
     * Set by updateAndSortDialogDTOsAccordingCurrentDialogDTO when the current dialog is missing
     * from the cache.
     */
    private boolean needToReload;

    /**
     * Marks dialogs read in the view as the shared read-status subject reports them; it stays
     * subscribed for the presenter's whole life.
     */
    private final Subscription checkReadDialogDTOsSubscription =
            IStatusManager.checkReadDialogDTOsSubject
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<DialogDTO>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            ThrowableManager.process(e);
                        }

                        @Override
                        public void onNext(DialogDTO dialogDTO) {
                            getCastedView().setItemRead(dialogDTO);
                        }
                    });

    private final Subscription setUsersOnlineStatusSubscription =
            IStatusManager.onlineStatusSubject
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<OnlineUserDTO>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            ThrowableManager.process(e);
                        }

                        @Override
                        public void onNext(OnlineUserDTO onlineUserDTO) {
                            getCastedView().setItemOnlineStatus(onlineUserDTO);
                        }
                    });

	public MainPresenter() {
		super();
        // The status manager must already be injected when super() returns, since it is used here
        // before any other method runs.
        setOnlineStatusManager.start();
	}

    @Override
    public List<DialogDTO> getDialogDTOs() {
        return dialogDTOs;
    }

    @Override
    public boolean isNeedToReload() {
        return needToReload;
    }

    @Override
    public void setCurrentDialogDTO(DialogDTO currentDialogDTO) {
        this.currentDialogDTO = currentDialogDTO;
    }

    @Override
	protected IMediator.Tag getMediatorTag() {
		return IMediator.Tag.MAIN_PRESENTER;
	}

    @Override
    protected void dagger2Inject() {
        MApplication.getInstance().getDagger2RealComponents().inject(this);
    }

    @Override
    public void onDestroy(){
        // Teardown order: the data provider and the three managers stop first, then the cache is
        // emptied and the three subscriptions declared here are dropped before the base class
        // finishes.
        dataProviderPresentable.destroy();

        checkReadStatusManager.stop();
        setOnlineStatusManager.stop();
        checkUsersOnlineStatusManager.stop();

        dialogDTOs.clear();

        if(myProfileSubscription != null)
            myProfileSubscription.unsubscribe();

        if(checkReadDialogDTOsSubscription != null)
            checkReadDialogDTOsSubscription.unsubscribe();

        if(setUsersOnlineStatusSubscription != null)
            setUsersOnlineStatusSubscription.unsubscribe();

        super.onDestroy();
    }

	@Override
	protected IMainView getCastedView() {
		return (IMainView) getView();
	}

    /**
     * Keeps the cache but resets the counter, so the next loadDialogs replays every cached dialog
     * to the view instead of going to the network.
     */
    @Override
    public void clearCounter(){
        loadedDialogsNum = 0;
    }

    /**
     * Empties the cache too, so the next loadDialogs fetches from offset zero.
     */
    @Override
    public void clearCache(){
        loadedDialogsNum = 0;
        dialogDTOs.clear();
    }

    @Override
	public void loadMyProfile(){
		// A profile the data provider already holds is reported at once, without loading.
		if(getMyProfileDTO() != null){
            getCastedView().myProfileIsLoaded();
        }else {
            Observable<UserDTO> observable =  Observable.create((new Observable.OnSubscribe<UserDTO>() {
                @Override
                public void call(Subscriber<? super UserDTO> subscriber) {
                    dataProviderPresentable.loadMyProfile(subscriber);
                }
            }));

            myProfileSubscription = observable
                    .onBackpressureBuffer()
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<UserDTO>() {
                        @Override
                        public void onCompleted() {
                            if (getCastedView() == null) {
                                ThrowableManager.process(new NullPointerException("getCastedView() is null"));
                            } else {
                                getCastedView().myProfileIsLoaded();
                            }
                            // The subscription drops itself once the profile is done, whether the
                            // load succeeded or failed.
                            myProfileSubscription.unsubscribe();
                        }

                        @Override
                        public void onError(Throwable e) {
                            ThrowableManager.process(e);
                            myProfileSubscription.unsubscribe();
                        }

                        @Override
                        public void onNext(UserDTO myProfileDTO) {
                            // The emitted profile is only checked for null; getMyProfileDTO reads
                            // it from the data provider, not from this stream.
                            if(myProfileDTO == null)
                                ThrowableManager.process(new NullPointerException("MyProfile is null!"));
                        }
                    });
        }
	}

    @Override
	public void loadDialogs(){
        // Cached dialogs past loadedDialogsNum are replayed first: with 30 cached and the counter
        // at 0 after clearCounter, all 30 are added, the counter becomes 30 and no request is
        // made.
        boolean isLoadedFromCache = false;

        for(int i=loadedDialogsNum; i<dialogDTOs.size(); i++){
            getCastedView().addItem(dialogDTOs.get(i));

            isLoadedFromCache = true;
        }

        if(isLoadedFromCache){
            // false here, because a replay alone does not show that the list has ended.
            getCastedView().completeLoading(false);
            loadedDialogsNum = dialogDTOs.size();
        }else {
            // Reached only when nothing was replayed; the page request starts at offset
            // loadedDialogsNum.
            loadedDialogsNumInPortion = 0;

            Observable<DialogDTO> observable =  Observable.create((new Observable.OnSubscribe<DialogDTO>() {
                @Override
                public void call(Subscriber<? super DialogDTO> subscriber) {
                    dataProviderPresentable.loadDialogs(loadedDialogsNum, subscriber);
                }
            }));

            // A load still running is dropped, so a reload does not get its stale page too.
            if (mainSubscription != null) {
                mainSubscription.unsubscribe();
            }
            mainSubscription = observable
                    .onBackpressureBuffer()
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<DialogDTO>() {
                        @Override
                        public void onCompleted() {
                            // Fewer than DIALOGS_PORTION items in this page means the end of the
                            // list was reached.
                            getCastedView().completeLoading(loadedDialogsNumInPortion < IDataProviderPresentable.DIALOGS_PORTION);
                            checkUsersOnlineStatusManager.start();
                            // Unsubscribing marks the page finished, which checkForNewDialogs
                            // checks before starting another.
                            unsubscribe();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Unsubscribing first marks the page finished; the list is then
                            // reported as ended, so paging stops.
                            unsubscribe();
                            ThrowableManager.process(e);
                            getCastedView().completeLoading(true);
                        }

                        @Override
                        public void onNext(DialogDTO dialogDTO) {
                            // The cache and the view gain the item together, which keeps
                            // loadedDialogsNum equal to the cache size on this path.
                            dialogDTOs.add(dialogDTO);

                            getCastedView().addItem(dialogDTO);

                            loadedDialogsNum++;
                            loadedDialogsNumInPortion++;
                        }
                    });
        }
    }

    @Override
    public UserDTO getMyProfileDTO(){
        return dataProviderPresentable.getMyProfile();
    }

    @Override
    public void checkForNewDialogs(int pos) {
        // The next page loads when the view reaches the last loaded item: with 15 loaded, position
        // 14 triggers it, unless a page is still loading.
        if (pos + 1 >= loadedDialogsNum && (mainSubscription == null || mainSubscription.isUnsubscribed())) {
            loadDialogs();
        }
    }

    @Override
    public void newMessageArrived(MessageDTO messageDTO){
        // Finds the dialog whose history id matches the message; only the first match is updated.
        int index = -1;

        for(int i=0; i<dialogDTOs.size(); i++){
            DialogDTO dialogDTO = dialogDTOs.get(i);

            if(dialogDTO.getHistoryId() == messageDTO.getHistoryId()){
                // The arriving message becomes the dialog's preview and is marked as not outgoing.
                dialogDTO.setUser(messageDTO.getUser());
                dialogDTO.setMessage(messageDTO.getMessageWithAttachments(true));
                dialogDTO.setMessageDate(messageDTO.getDate());
                dialogDTO.setRead(messageDTO.isRead());
                dialogDTO.setOut(false);

                index = i;
                break;
            }
        }

        // A match moves to the top: found at index 4, it is removed and inserted at 0, and the
        // view is told to move the item from position 4.
        if(index > -1){

            DialogDTO dialogDTO = dialogDTOs.remove(index);

            dialogDTOs.add(0, dialogDTO);

            getCastedView().refreshItemFromPosition(dialogDTO, index);

        }else {
            // An unknown dialog resets both the view and the cache and refetches the first page
            // from offset zero.
            getCastedView().clearItems();

            clearCache();

            loadDialogs();
        }
    }

    @Override
    public List<UserDTO> getUserDTOs() {
        // Builds a new list on each call, holding the user of every non-chat dialog in cache
        // order.
        List<UserDTO> result = new ArrayList<>();

        for(DialogDTO dialogDTO: dialogDTOs){
            if(!dialogDTO.isChat())
                result.add(dialogDTO.getUser());
        }

        return result;
    }

    @Override
    public void updateAndSortDialogDTOsAccordingCurrentDialogDTO() {
        // Cleared on every call, so isNeedToReload reports only the latest sync.
        needToReload = false;

        if (currentDialogDTO != null) {

            boolean found = false;
            for (DialogDTO dialogDTO : dialogDTOs) {
                // Matches by equals; the cached entry takes the current dialog's data through
                // assignForMainSync and keeps its place in the list.
                if (dialogDTO.equals(currentDialogDTO)) {
                    dialogDTO.assignForMainSync(currentDialogDTO);
                    found = true;
                    break;
                }
            }

            // A dialog missing from the cache only raises the flag; the list and the view are left
            // untouched.
            if (!found)
                needToReload = true;

            if (found) {
                // Newest first: dialog2 is compared to dialog1, so a later date sorts ahead.
                // Collections.sort is stable, so equal dates keep their order. A null message date
                // on the left of a comparison throws.
                Collections.sort(dialogDTOs, new Comparator<DialogDTO>() {
                    @Override
                    public int compare(DialogDTO dialog1, DialogDTO dialog2) {
                        return dialog2.getMessageDate().compareTo(dialog1.getMessageDate());
                    }
                });

                // The view is rebuilt from scratch because the sort may have moved any item.
                getCastedView().clearItems();

                for (DialogDTO dialogDTO : dialogDTOs)
                    getCastedView().addItem(dialogDTO);
            }
        }
    }

    @Override
    public boolean isEmpty() {
        // Reflects the cache, not what the view currently shows.
        return dialogDTOs.isEmpty();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The read-status checker starts on each resume, and it is stopped in onDestroy.
        checkReadStatusManager.start();
    }
}
