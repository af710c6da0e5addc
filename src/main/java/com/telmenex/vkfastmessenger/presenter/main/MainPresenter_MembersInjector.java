/*
 * Sets the dependencies of a MainPresenter from five providers handed over once, following
 * Dagger's MembersInjector contract. injectMembers passes the mediator provider to
 * BasePresenter_MembersInjector for the base presenter's part. It then reads one value from each
 * of the other four providers into the presenter's own fields. The static inject methods each set
 * one field from a given provider, for callers that fill fields one at a time.
 */
package com.telmenex.vkfastmessenger.presenter.main;

import com.telmenex.vkfastmessenger.data.IDataProviderPresentable;
import com.telmenex.vkfastmessenger.manager.IStatusManager;
import com.telmenex.vkfastmessenger.mediator.IMediator;
import com.telmenex.vkfastmessenger.presenter.BasePresenter_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class MainPresenter_MembersInjector implements MembersInjector<MainPresenter> {
    private final Provider<IMediator> mediatorProvider;
    private final Provider<IDataProviderPresentable> dataProviderPresentableProvider;
    /**
     * These three providers all have the IStatusManager type, so only their position among the
     * constructor and create arguments tells them apart; two swapped arguments still compile and
     * put one manager into the other's field.
     */
    private final Provider<IStatusManager> checkReadStatusManagerProvider;
    private final Provider<IStatusManager> setOnlineStatusManagerProvider;
    private final Provider<IStatusManager> checkUsersOnlineStatusManagerProvider;

    public MainPresenter_MembersInjector(
            Provider<IMediator> mediatorProvider,
            Provider<IDataProviderPresentable> dataProviderPresentableProvider,
            Provider<IStatusManager> checkReadStatusManagerProvider,
            Provider<IStatusManager> setOnlineStatusManagerProvider,
            Provider<IStatusManager> checkUsersOnlineStatusManagerProvider) {
        // The assert checks run only when assertions are enabled; without them a null provider is
        // stored and fails with a NullPointerException at the first injectMembers call.
        assert mediatorProvider != null;
        this.mediatorProvider = mediatorProvider;
        assert dataProviderPresentableProvider != null;
        this.dataProviderPresentableProvider = dataProviderPresentableProvider;
        assert checkReadStatusManagerProvider != null;
        this.checkReadStatusManagerProvider = checkReadStatusManagerProvider;
        assert setOnlineStatusManagerProvider != null;
        this.setOnlineStatusManagerProvider = setOnlineStatusManagerProvider;
        assert checkUsersOnlineStatusManagerProvider != null;
        this.checkUsersOnlineStatusManagerProvider = checkUsersOnlineStatusManagerProvider;
    }

    /**
     * Static factory taking the arguments in the same order as the constructor; it builds a new
     * injector on every call.
     */
    public static MembersInjector<MainPresenter> create(
            Provider<IMediator> mediatorProvider,
            Provider<IDataProviderPresentable> dataProviderPresentableProvider,
            Provider<IStatusManager> checkReadStatusManagerProvider,
            Provider<IStatusManager> setOnlineStatusManagerProvider,
            Provider<IStatusManager> checkUsersOnlineStatusManagerProvider) {
        return new MainPresenter_MembersInjector(
                mediatorProvider,
                dataProviderPresentableProvider,
                checkReadStatusManagerProvider,
                setOnlineStatusManagerProvider,
                checkUsersOnlineStatusManagerProvider);
    }

    @Override
    public void injectMembers(MainPresenter instance) {
        // A null presenter is refused before any provider is read.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The base presenter's mediator is set first, then MainPresenter's own fields; each get()
        // runs at injection time, so whether two presenters share one instance depends on how the
        // provider is bound.
        BasePresenter_MembersInjector.injectMediator(instance, mediatorProvider);
        instance.dataProviderPresentable = dataProviderPresentableProvider.get();
        instance.checkReadStatusManager = checkReadStatusManagerProvider.get();
        instance.setOnlineStatusManager = setOnlineStatusManagerProvider.get();
        instance.checkUsersOnlineStatusManager = checkUsersOnlineStatusManagerProvider.get();
    }

    /**
     * Unlike injectMembers, these single-field setters do not check the instance for null, so a
     * null instance fails at the assignment with a NullPointerException.
     */
    public static void injectDataProviderPresentable(
            MainPresenter instance, Provider<IDataProviderPresentable> dataProviderPresentableProvider) {
        instance.dataProviderPresentable = dataProviderPresentableProvider.get();
    }

    public static void injectCheckReadStatusManager(
            MainPresenter instance, Provider<IStatusManager> checkReadStatusManagerProvider) {
        instance.checkReadStatusManager = checkReadStatusManagerProvider.get();
    }

    public static void injectSetOnlineStatusManager(
            MainPresenter instance, Provider<IStatusManager> setOnlineStatusManagerProvider) {
        instance.setOnlineStatusManager = setOnlineStatusManagerProvider.get();
    }

    public static void injectCheckUsersOnlineStatusManager(
            MainPresenter instance, Provider<IStatusManager> checkUsersOnlineStatusManagerProvider) {
        instance.checkUsersOnlineStatusManager = checkUsersOnlineStatusManagerProvider.get();
    }
}
