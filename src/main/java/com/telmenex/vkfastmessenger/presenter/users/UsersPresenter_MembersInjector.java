/*
 * Sets a UsersPresenter's mediator and data provider from two providers, following Dagger's
 * MembersInjector contract. injectMembers fills the base presenter's mediator through
 * BasePresenter_MembersInjector, then the fields declared in UsersPresenter itself.
 */
package com.telmenex.vkfastmessenger.presenter.users;

import com.telmenex.vkfastmessenger.data.IDataProviderPresentable;
import com.telmenex.vkfastmessenger.mediator.IMediator;
import com.telmenex.vkfastmessenger.presenter.BasePresenter_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class UsersPresenter_MembersInjector implements MembersInjector<UsersPresenter> {
    private final Provider<IMediator> mediatorProvider;
    private final Provider<IDataProviderPresentable> dataProviderPresentableProvider;

    public UsersPresenter_MembersInjector(
            Provider<IMediator> mediatorProvider,
            Provider<IDataProviderPresentable> dataProviderPresentableProvider) {
        assert mediatorProvider != null;
        this.mediatorProvider = mediatorProvider;
        assert dataProviderPresentableProvider != null;
        this.dataProviderPresentableProvider = dataProviderPresentableProvider;
    }

    public static MembersInjector<UsersPresenter> create(
            Provider<IMediator> mediatorProvider,
            Provider<IDataProviderPresentable> dataProviderPresentableProvider) {
        return new UsersPresenter_MembersInjector(mediatorProvider, dataProviderPresentableProvider);
    }

    @Override
    public void injectMembers(UsersPresenter instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The mediator provider is read twice, once for the base presenter and once for
        // UsersPresenter's own mediator field; each get() is a separate call, so the two fields
        // hold the same object only if the provider returns one.
        BasePresenter_MembersInjector.injectMediator(instance, mediatorProvider);
        instance.dataProviderPresentable = dataProviderPresentableProvider.get();
        instance.mediator = mediatorProvider.get();
    }

    public static void injectDataProviderPresentable(
            UsersPresenter instance, Provider<IDataProviderPresentable> dataProviderPresentableProvider) {
        instance.dataProviderPresentable = dataProviderPresentableProvider.get();
    }

    /**
     * Single-field setter for callers that set one field at a time; like
     * injectDataProviderPresentable, it does not check the instance for null.
     */
    public static void injectMediator(UsersPresenter instance, Provider<IMediator> mediatorProvider) {
        instance.mediator = mediatorProvider.get();
    }
}
