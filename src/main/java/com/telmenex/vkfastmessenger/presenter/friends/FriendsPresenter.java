/*
 * Presents the friends screen in two modes: all friends, paged by offset and filtered by the
 * search text at the data provider, and online friends, reloaded as a whole and filtered locally.
 * Each load is an Rx stream. Its source runs on the computation scheduler, and its items,
 * completion and errors are handled on the main thread, where they update the counters, the cached
 * list and the view. A shared static online-status subject stays subscribed for the presenter's
 * whole life and sends status changes to the all-friends items until onDestroy.
 */
package com.telmenex.vkfastmessenger.presenter.friends;

import com.telmenex.vkfastmessenger.MApplication;
import com.telmenex.vkfastmessenger.data.IDataProviderPresentable;
import com.telmenex.vkfastmessenger.di.QCheckUsersOnlineStatusManager;
import com.telmenex.vkfastmessenger.dto.OnlineUserDTO;
import com.telmenex.vkfastmessenger.dto.UserDTO;
import com.telmenex.vkfastmessenger.manager.IStatusManager;
import com.telmenex.vkfastmessenger.mediator.IMediator;
import com.telmenex.vkfastmessenger.mediator.IMediatorUser;
import com.telmenex.vkfastmessenger.presenter.BasePresenter;
import com.telmenex.vkfastmessenger.utils.StringUtils;
import com.telmenex.vkfastmessenger.utils.ThrowableManager;
import com.telmenex.vkfastmessenger.view.friends.IFriendsView;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FriendsPresenter extends BasePresenter implements IFriendsPresenter, IMediatorUser, IFriendsPresenterForMediator {
	/**
	 * Set by injection alongside the base class's own mediator field, and both come from the same
	 * provider.
	 */
	@Inject IMediator mediator;
    @Inject IDataProviderPresentable dataProviderPresentable;

    @QCheckUsersOnlineStatusManager
    @Inject IStatusManager checkUsersOnlineStatusManager;

    /**
     * Read when a load subscribes, so a new value takes effect on the next loadAllFriends or
     * loadOnlineFriends call.
     */
    private String searchString = "";
    /**
     * loadedAllFriendsNum is the offset of the next all-friends page and counts every item
     * received since the last clearAllFriendsCache; the InPortion counters restart at zero on each
     * load.
     */
    private int loadedAllFriendsNum, loadedOnlineFriendsNum, loadedFriendsNumInPortion, loadedOnlineFriendsNumInPortion;
    /**
     * True while an all-friends page is in flight; checkForNewItems refuses to start another while
     * it is set.
     */
    private boolean allFriendsLoading;

    private List<UserDTO> allUserDTOs = new ArrayList<>();
    private List<UserDTO> onlineUserDTOs = new ArrayList<>();

    /**
     * Subscribed when the presenter is built, before the constructor body runs, and kept until
     * onDestroy; errors and completion are ignored here.
     */
    private final Subscription setAllUsersOnlineStatusSubscription =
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
                            getCastedView().setAllUserItemOnlineStatus(onlineUserDTO);
                        }
                    });


	public FriendsPresenter(){
		super();
	}

    @Override
    public void setSearchString(String searchString) {
        this.searchString = searchString;
    }

    @Override
    public List<UserDTO> getAllUserDTOs() {
        return allUserDTOs;
    }

    @Override
	protected IMediator.Tag getMediatorTag() {
		return IMediator.Tag.FRIENDS_PRESENTER;
	}

    @Override
    protected void dagger2Inject() {
        MApplication.getInstance().getDagger2RealComponents().inject(this);
    }

    @Override
	protected IFriendsView getCastedView() {
		return (IFriendsView) getView();
	}

    @Override
    public void loadAllFriends(){
        // The portion counter restarts so that completion can tell whether this page came back
        // full; the offset is read later, when the source subscribes.
        loadedFriendsNumInPortion = 0;
        allFriendsLoading = true;

        Observable<UserDTO> observable =  Observable.create((new Observable.OnSubscribe<UserDTO>() {
            @Override
            public void call(Subscriber<? super UserDTO> subscriber) {
                dataProviderPresentable.loadFriends(searchString, loadedAllFriendsNum, subscriber);
            }
        }));

        mainSubscription = observable
                .onBackpressureBuffer()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserDTO>() {
                    @Override
                    public void onCompleted() {
                        allFriendsLoading = false;
                        // A short page means the end was reached: if fewer than FRIENDS_PORTION
                        // items arrived, true is passed. The online-status checker starts after
                        // every completed page.
                        getCastedView().completeFriendsLoading(loadedFriendsNumInPortion < IDataProviderPresentable.FRIENDS_PORTION);
                        checkUsersOnlineStatusManager.start();
                    }

                    @Override
                    public void onError(Throwable e) {
                        allFriendsLoading = false;
                        ThrowableManager.process(e);
                        // On failure the list is reported as ended, the same signal a short page
                        // gives.
                        getCastedView().completeFriendsLoading(true);
                    }

                    @Override
                    public void onNext(UserDTO userDTO) {
                        allUserDTOs.add(userDTO);
                        getCastedView().addFriendItem(userDTO);

                        // Counting here, on the main thread, moves the offset that the next page
                        // starts from.
                        loadedAllFriendsNum++;
                        loadedFriendsNumInPortion++;
                    }
                });

    }

    @Override
	public void checkForNewItems(int position, boolean onlineFriends) {
        if(MApplication.isOnlineWithToast(false)){
            if(!onlineFriends){
                // The next portion loads when the view reaches the last loaded item: with 40
                // loaded, position 39 triggers it, unless a portion is still loading. In online
                // mode nothing is requested here.
                if (position + 1 >= loadedAllFriendsNum && !allFriendsLoading) {
                    loadAllFriends();
                }
            }
        }
    }

    @Override
    public void loadOnlineFriends() {
        // Each reload fetches online friends from offset zero, so the previous result is dropped
        // first.
        loadedOnlineFriendsNum = 0;
        loadedOnlineFriendsNumInPortion = 0;

        onlineUserDTOs.clear();

        Observable<UserDTO> observable =  Observable.create((new Observable.OnSubscribe<UserDTO>() {
            @Override
            public void call(Subscriber<? super UserDTO> subscriber) {
                dataProviderPresentable.loadOnlineFriends(loadedOnlineFriendsNum, subscriber);
            }
        }));

        mainSubscription = observable
                .onBackpressureBuffer()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserDTO>() {
                    @Override
                    public void onCompleted() {
                        // The collected list goes to the view in one call and is cleared right
                        // after, so a reference kept by the view would turn empty.
                        getCastedView().updateOnlineFriendsItems(onlineUserDTOs);
                        onlineUserDTOs.clear();
                        getCastedView().completeOnlineFriendsLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Items gathered before the error are not shown, and they stay in the list
                        // until the next reload clears it.
                        ThrowableManager.process(e);
                        getCastedView().completeOnlineFriendsLoading();
                    }

                    @Override
                    public void onNext(UserDTO userDTO) {
                        // Filtering happens here rather than at the data provider, so only
                        // matching users are counted.
                        if(StringUtils.containsUserWithTranslitCaseInsensetive(searchString, userDTO)) {
                            onlineUserDTOs.add(userDTO);

                            loadedOnlineFriendsNum++;
                            loadedOnlineFriendsNumInPortion++;
                        }
                    }
                });

    }

    @Override
    public void clearAllFriendsCache(){
        // Resets only the cache and the offset; items already in the view stay, and the next
        // loadAllFriends starts from offset zero.
        allUserDTOs.clear();
        loadedAllFriendsNum = 0;
    }

    @Override
    public boolean isTabAllFriendsVisible() {
        return getCastedView().isTabAllFriendsVisible();
    }

    @Override
    public void onDestroy(){
        // Stops the shared status feed from calling into this presenter's view once it is
        // destroyed.
        if(setAllUsersOnlineStatusSubscription != null)
            setAllUsersOnlineStatusSubscription.unsubscribe();

        super.onDestroy();
    }
}
