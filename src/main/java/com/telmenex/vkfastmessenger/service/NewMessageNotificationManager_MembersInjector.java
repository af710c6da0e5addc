/*
 * Fills the shared preferences, mediator and data provider fields of a
 * NewMessageNotificationManager from three providers, following Dagger's MembersInjector contract.
 * injectMembers reads one value from each provider into the matching field. The static methods set
 * a single field each from a given provider.
 */
package com.telmenex.vkfastmessenger.service;

import com.telmenex.vkfastmessenger.data.IDataProviderPresentable;
import com.telmenex.vkfastmessenger.mediator.IMediator;
import com.telmenex.vkfastmessenger.sharedprefs.ISharedPrefsNewMessageNotificationManager;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class NewMessageNotificationManager_MembersInjector implements MembersInjector<NewMessageNotificationManager> {
    private final Provider<ISharedPrefsNewMessageNotificationManager> sharedPrefsProvider;
    private final Provider<IMediator> mediatorProvider;
    private final Provider<IDataProviderPresentable> dataProviderProvider;

    public NewMessageNotificationManager_MembersInjector(
            Provider<ISharedPrefsNewMessageNotificationManager> sharedPrefsProvider,
            Provider<IMediator> mediatorProvider,
            Provider<IDataProviderPresentable> dataProviderProvider) {
        // The assert checks run only when assertions are enabled; otherwise a null provider is
        // stored and fails at its first get().
        assert sharedPrefsProvider != null;
        this.sharedPrefsProvider = sharedPrefsProvider;
        assert mediatorProvider != null;
        this.mediatorProvider = mediatorProvider;
        assert dataProviderProvider != null;
        this.dataProviderProvider = dataProviderProvider;
    }

    public static MembersInjector<NewMessageNotificationManager> create(
            Provider<ISharedPrefsNewMessageNotificationManager> sharedPrefsProvider,
            Provider<IMediator> mediatorProvider,
            Provider<IDataProviderPresentable> dataProviderProvider) {
        return new NewMessageNotificationManager_MembersInjector(
                sharedPrefsProvider, mediatorProvider, dataProviderProvider);
    }

    @Override
    public void injectMembers(NewMessageNotificationManager instance) {
        // A null manager is refused with a NullPointerException before any provider is read.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // No base-class injector is called here, unlike the presenter injectors, since the manager
        // extends no class that takes injected fields.
        instance.sharedPrefs = sharedPrefsProvider.get();
        instance.mediator = mediatorProvider.get();
        instance.dataProvider = dataProviderProvider.get();
    }

    /**
     * Unlike injectMembers, these setters do not check the instance for null.
     */
    public static void injectSharedPrefs(
            NewMessageNotificationManager instance,
            Provider<ISharedPrefsNewMessageNotificationManager> sharedPrefsProvider) {
        instance.sharedPrefs = sharedPrefsProvider.get();
    }

    public static void injectMediator(
            NewMessageNotificationManager instance, Provider<IMediator> mediatorProvider) {
        instance.mediator = mediatorProvider.get();
    }

    public static void injectDataProvider(
            NewMessageNotificationManager instance, Provider<IDataProviderPresentable> dataProviderProvider) {
        instance.dataProvider = dataProviderProvider.get();
    }
}
