/*
 * Base for presenters: it holds the attached view, keeps a visibility flag that is true between
 * onResume and onPause, and registers the presenter with the mediator under the subclass tag when
 * it implements IMediatorUser. The constructor calls dagger2Inject before it uses the mediator,
 * because injection is what fills that field. onDestroy cancels mainSubscription and removes the
 * mediator registration.
 */
package com.telmenex.vkfastmessenger.presenter;

import com.telmenex.vkfastmessenger.mediator.IMediator;
import com.telmenex.vkfastmessenger.mediator.IMediatorUser;
import com.telmenex.vkfastmessenger.view.IBaseView;

import javax.inject.Inject;

import rx.Subscription;

public abstract class BasePresenter implements IBasePresenter {

    private IBaseView view;
    protected abstract IBaseView getCastedView();
    protected abstract IMediator.Tag getMediatorTag();
    /**
     * Released by onDestroy when set; subclasses store their main long-running request here.
     */
    protected Subscription mainSubscription;
    protected abstract void dagger2Inject();
    /**
     * False until the first onResume.
     */
    private boolean viewVisible;

    @Override
    public void setView(IBaseView view) {
        this.view = view;
    }

    public IBaseView getView() {
        return view;
    }

    public boolean isViewVisible() {
        return viewVisible;
    }

    @Inject
    IMediator mediator;

    /**
     * dagger2Inject runs inside this constructor, before any subclass field initializers, so
     * subclass fields filled by injection must have no initializers of their own.
     */
    public BasePresenter() {
        dagger2Inject();
        if (this instanceof IMediatorUser) {
            mediator.setMember((IMediatorUser)this, getMediatorTag());
        }
    }

    @Override
    public void onDestroy() {
        if(mainSubscription != null) {
            mainSubscription.unsubscribe();
        }
        if (this instanceof IMediatorUser) {
            mediator.removeMember(getMediatorTag());
        }
    }

    @Override
    public void onResume() {
        viewVisible = true;
    }

    @Override
    public void onPause() {
        viewVisible = false;
    }
}
