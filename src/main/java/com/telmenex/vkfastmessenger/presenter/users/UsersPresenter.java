/*
 * Pages a user search into a list view and keeps every loaded user in a cache that can be replayed
 * into the view. loadUsers first replays cached users the view has not yet been given. Only when
 * there are none does it start a request for the next portion, offset by loadedUsersNum, and
 * append each result to both the cache and the view. checkForNewItems is the scroll trigger that
 * calls loadUsers once the last shown item is reached and no request is running.
 */
package com.telmenex.vkfastmessenger.presenter.users;

import com.telmenex.vkfastmessenger.MApplication;
import com.telmenex.vkfastmessenger.data.IDataProviderPresentable;
import com.telmenex.vkfastmessenger.dto.UserDTO;
import com.telmenex.vkfastmessenger.mediator.IMediator;
import com.telmenex.vkfastmessenger.mediator.IMediatorUser;
import com.telmenex.vkfastmessenger.presenter.BasePresenter;
import com.telmenex.vkfastmessenger.presenter.IBasePresenterForMediator;
import com.telmenex.vkfastmessenger.utils.ThrowableManager;
import com.telmenex.vkfastmessenger.view.users.IUsersView;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UsersPresenter extends BasePresenter implements IUsersPresenter, IMediatorUser, IBasePresenterForMediator {
    @Inject
    IMediator mediator;
    @Inject
    IDataProviderPresentable dataProviderPresentable;
    private String searchString = "";
    /**
     * Users received by the request now running; reset to 0 before each request and compared with
     * 15 when it completes.
     */
    private int loadedUsersNumInPortion;
    private List<UserDTO> usersDTOs = new ArrayList<>();
    /**
     * Users the view has been given, used both as the replay start index into the cache and as the
     * search offset of the next request.
     */
    private int loadedUsersNum;


    @Override
    public void setSearchString(String searchString) {
        // Only stores the string; users cached from an earlier search stay until clearCache.
        this.searchString = searchString;
    }

    @Override
    protected IMediator.Tag getMediatorTag() {
        return IMediator.Tag.USERS_PRESENTER;
    }

    @Override
    protected void dagger2Inject() {
        MApplication.getInstance().getDagger2RealComponents().inject(this);
    }

    @Override
    protected IUsersView getCastedView() {
        return (IUsersView) getView();
    }

    /**
     * Empties both the cache and the counter, so the next loadUsers requests from offset 0.
     */
    @Override
    public void clearCache() {
        loadedUsersNum = 0;
        usersDTOs.clear();
    }

    /**
     * The cache is kept, so the next loadUsers replays it whole: with 30 cached users the view
     * gets all 30 and loadedUsersNum returns to 30 without a request.
     */
    @Override
    public void clearCounter() {
        loadedUsersNum = 0;
    }

    @Override
    public void loadUsers() {
        boolean fromCache = false;
        // If the view already has every cached user, the loop body never runs and fromCache stays
        // false, which sends control to the request branch.
        for (int i = loadedUsersNum; i < usersDTOs.size(); i++) {
            getCastedView().addItem(usersDTOs.get(i));
            fromCache = true;
        }

        if (fromCache) {
            getCastedView().completeLoading(false);
            loadedUsersNum = usersDTOs.size();
        } else {
            loadedUsersNumInPortion = 0;
            // subscribeOn(computation) runs this search off the main thread, reading
            // loadedUsersNum at subscription, so after a first portion of 15 users the next
            // request asks for offset 15.
            Observable<UserDTO> observable = Observable.create(new Observable.OnSubscribe<UserDTO>() {
                @Override
                public void call(Subscriber<? super UserDTO> subscriber) {
                    dataProviderPresentable.searchUsers(searchString, loadedUsersNum, subscriber);
                }
            });
            // A request still running, for an older search or the same page, is dropped.
            if (mainSubscription != null) {
                mainSubscription.unsubscribe();
            }
            mainSubscription = observable
                    .onBackpressureBuffer()
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<UserDTO>() {
                        @Override
                        public void onCompleted() {
                            // a portion smaller than 15 means there is nothing more to load
                            getCastedView().completeLoading(loadedUsersNumInPortion < 15);
                            // Ending the subscription here makes isUnsubscribed true, which
                            // checkForNewItems requires before it starts the next portion.
                            unsubscribe();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // An error is reported and ends the loading, as the end of the list.
                            ThrowableManager.process(e);
                            getCastedView().completeLoading(true);
                            unsubscribe();
                        }

                        @Override
                        public void onNext(UserDTO userDTO) {
                            usersDTOs.add(userDTO);
                            getCastedView().addItem(userDTO);
                            loadedUsersNum++;
                            loadedUsersNumInPortion++;
                        }
                    });
        }
    }

    @Override
    public void checkForNewItems(int lastItemPos) {
        if (!MApplication.isOnlineWithToast(true)) {
            return;
        }

        // With 20 users loaded, lastItemPos 19 gives 20 >= 20 and loads the next portion, unless
        // one is still loading.
        if (lastItemPos + 1 >= loadedUsersNum && (mainSubscription == null || mainSubscription.isUnsubscribed())) {
            loadUsers();
        }
    }
}
