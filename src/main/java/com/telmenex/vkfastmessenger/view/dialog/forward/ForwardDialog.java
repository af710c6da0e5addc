/*
 * Shows a dialog that lists the user's conversations so one can be picked as the target of a
 * forward, and loads them page by page from the data provider. onCreate binds the views, attaches
 * a MainActivityListAdapter built with this dialog, shows the full progress bar and starts the
 * first load. Each load runs the provider on the computation scheduler and delivers the dialogs on
 * the main thread into the adapter, counting them as they arrive. On completion it decides whether
 * more pages remain. checkForNewDialogs starts the next load only when the previous subscription
 * has ended, and a picked row is handed to the owning activity.
 */
package com.telmenex.vkfastmessenger.view.dialog.forward;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.telmenex.vkfastmessenger.MApplication;
import com.telmenex.vkfastmessenger.R;
import com.telmenex.vkfastmessenger.data.IDataProviderPresentable;
import com.telmenex.vkfastmessenger.dto.DialogDTO;
import com.telmenex.vkfastmessenger.utils.ThrowableManager;
import com.telmenex.vkfastmessenger.view.dialog.DialogActivity;
import com.telmenex.vkfastmessenger.view.main.MainActivityListAdapter;
import com.telmenex.vkfastmessenger.view.settings.BaseDialog;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ForwardDialog extends BaseDialog<DialogActivity> implements ForwardDialogView {

    @Inject
    IDataProviderPresentable dataProviderPresentable;

    @Nullable
    @Bind(R.id.forward_dialog_layout_recycler_view)
    RecyclerView recyclerView;

    @Nullable
    @Bind(R.id.full_progress_bar)
    ProgressBar fullProgressBar;

    /**
     * Subscription of the latest page load, null until onCreate starts the first one. The
     * subscriber unsubscribes when its load completes or fails, and checkForNewDialogs reads that
     * state as idle.
     */
    private Subscription mainSubscription;
    /**
     * Dialogs received across all pages so far. It is passed to the provider as the offset of the
     * next page and compared with row positions.
     */
    private int loadedDialogsNum;
    /**
     * Dialogs received in the current page, reset by each loadDialogs; exactly 15 means another
     * page may follow.
     */
    private int loadedDialogsNumInPortion;
    /**
     * Set once a page shorter than 15 dialogs has arrived; no page is requested after it.
     */
    private boolean totalComplete;

    public ForwardDialog(DialogActivity dialogActivity) {
        super(dialogActivity);
        // Injection runs in the constructor, so the data provider is already set when onCreate
        // starts the first load.
        MApplication.getInstance().getDagger2RealComponents().inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(getOwnerActivity()));
        recyclerView.setAdapter(new MainActivityListAdapter(this));

        // The list stays hidden behind the full progress bar until the first page completes.
        showFullProgressBar();
        loadDialogs();
    }

    @Override
    public void dismiss() {
        // Stops a load still in flight so no further items reach the adapter of a closing dialog;
        // onDismiss repeats this on its own path.
        if (mainSubscription != null) {
            mainSubscription.unsubscribe();
        }
        super.dismiss();
    }

    @Override
    protected void onDismiss() {
        if (mainSubscription != null) {
            mainSubscription.unsubscribe();
        }
        getBaseActivity().onDismissForwardDialog();
    }

    @Override
    protected String getTitle() {
        return getBaseActivity().getString(R.string.forward_dialog_title_where_to_send);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.forwad_dialog_content;
    }

    private void loadDialogs() {
        loadedDialogsNumInPortion = 0;
        // The subscriber is handed straight to the provider, which emits each dialog and then
        // signals completion or an error. Because of subscribeOn, the offset is read on the
        // computation thread.
        Observable<DialogDTO> observable = Observable.create(new Observable.OnSubscribe<DialogDTO>() {
            @Override
            public void call(final Subscriber<? super DialogDTO> subscriber) {
                dataProviderPresentable.loadDialogs(loadedDialogsNum, subscriber);
            }
        });
        // Buffering holds items that the provider emits faster than the main thread takes them,
        // and observeOn makes every callback, with its adapter and counter updates, run on the
        // main thread.
        mainSubscription = observable.onBackpressureBuffer()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DialogDTO>() {

                    @Override
                    public void onCompleted() {
                        // a portion shorter than 15 dialogs means everything has been loaded
                        completeLoading(loadedDialogsNumInPortion < 15);
                        // Unsubscribing is what marks the load as finished for checkForNewDialogs.
                        unsubscribe();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed load also ends the subscription and leaves totalComplete
                        // unchanged, so a later position check can request from the same offset
                        // again.
                        unsubscribe();
                        ThrowableManager.process(e);
                    }

                    @Override
                    public void onNext(DialogDTO item) {
                        addItem(item);
                        // The conversation whose history id equals the owning activity's is
                        // flagged invisible, after it has already been passed to the adapter.
                        item.setInvisible(item.getHistoryId() == getBaseActivity().getHistoryId());
                        loadedDialogsNum++;
                        loadedDialogsNumInPortion++;
                    }
                });
    }

    private MainActivityListAdapter getRecyclerAdapter() {
        return (MainActivityListAdapter) recyclerView.getAdapter();
    }

    /**
     * Reveals the list, then either removes the progress row when the last page was reached or
     * shows a bottom progress row that stands for the next page.
     */
    private void completeLoading(boolean totalComplete) {
        this.totalComplete = totalComplete;
        hideFullProgressBar();
        if (totalComplete) {
            getRecyclerAdapter().removeProgressItem();
        } else {
            getRecyclerAdapter().showBottomProgressItem();
        }
    }

    private void addItem(DialogDTO item) {
        getRecyclerAdapter().addItem(item);
    }

    private void showFullProgressBar() {
        fullProgressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    private void hideFullProgressBar() {
        fullProgressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void checkForNewDialogs(int position) {
        // Loads the next page once the last loaded row is reached: with 15 loaded, position 14
        // gives 15 >= 15. Not while a page is still loading, nor after the last page.
        if (position + 1 >= loadedDialogsNum && mainSubscription.isUnsubscribed() && !totalComplete) {
            loadDialogs();
        }
    }

    @Override
    public void scrollToTop() {
        recyclerView.scrollToPosition(0);
    }

    @Override
    public String getMyProfilePhoto100URL() {
        return dataProviderPresentable.getMyProfile().getPhoto100URL();
    }

    @Override
    public void performItemClick(DialogDTO item) {
        getBaseActivity().forwardWasPicked(item);
    }
}
