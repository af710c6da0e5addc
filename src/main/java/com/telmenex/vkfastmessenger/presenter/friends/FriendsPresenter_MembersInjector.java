/*
 * Fills a FriendsPresenter's injected fields from three providers held since construction.
 * injectMembers first runs the base-class injection, then sets the data provider, this class's own
 * mediator field and the online-status checker, calling get() on each provider at the moment its
 * field is set. The static inject methods set a single field each and need no injector instance.
 */
package com.telmenex.vkfastmessenger.presenter.friends;

import com.telmenex.vkfastmessenger.data.IDataProviderPresentable;
import com.telmenex.vkfastmessenger.manager.IStatusManager;
import com.telmenex.vkfastmessenger.mediator.IMediator;
import com.telmenex.vkfastmessenger.presenter.BasePresenter_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FriendsPresenter_MembersInjector implements MembersInjector<FriendsPresenter> {
  private final Provider<IMediator> mediatorProvider;

  private final Provider<IDataProviderPresentable> dataProviderPresentableProvider;

  private final Provider<IStatusManager> checkUsersOnlineStatusManagerProvider;

  public FriendsPresenter_MembersInjector(
      Provider<IMediator> mediatorProvider,
      Provider<IDataProviderPresentable> dataProviderPresentableProvider,
      Provider<IStatusManager> checkUsersOnlineStatusManagerProvider) {
    // These null checks are Java assertions, so they run only when assertions are enabled;
    // otherwise a null provider fails later, on its first get() in injectMembers.
    assert mediatorProvider != null;
    this.mediatorProvider = mediatorProvider;
    assert dataProviderPresentableProvider != null;
    this.dataProviderPresentableProvider = dataProviderPresentableProvider;
    assert checkUsersOnlineStatusManagerProvider != null;
    this.checkUsersOnlineStatusManagerProvider = checkUsersOnlineStatusManagerProvider;
  }

  /**
   * Static factory, equal to calling the constructor with the same three providers.
   */
  public static MembersInjector<FriendsPresenter> create(
      Provider<IMediator> mediatorProvider,
      Provider<IDataProviderPresentable> dataProviderPresentableProvider,
      Provider<IStatusManager> checkUsersOnlineStatusManagerProvider) {
    return new FriendsPresenter_MembersInjector(
        mediatorProvider, dataProviderPresentableProvider, checkUsersOnlineStatusManagerProvider);
  }

  @Override
  public void injectMembers(FriendsPresenter instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The base class and this class each declare a mediator field, so mediatorProvider is asked
    // twice: once here for the base field and once below for the subclass field.
    BasePresenter_MembersInjector.injectMediator(instance, mediatorProvider);
    instance.dataProviderPresentable = dataProviderPresentableProvider.get();
    instance.mediator = mediatorProvider.get();
    instance.checkUsersOnlineStatusManager = checkUsersOnlineStatusManagerProvider.get();
  }

  public static void injectDataProviderPresentable(
      FriendsPresenter instance, Provider<IDataProviderPresentable> dataProviderPresentableProvider) {
    instance.dataProviderPresentable = dataProviderPresentableProvider.get();
  }

  public static void injectMediator(
      FriendsPresenter instance, Provider<IMediator> mediatorProvider) {
    instance.mediator = mediatorProvider.get();
  }

  public static void injectCheckUsersOnlineStatusManager(
      FriendsPresenter instance, Provider<IStatusManager> checkUsersOnlineStatusManagerProvider) {
    instance.checkUsersOnlineStatusManager = checkUsersOnlineStatusManagerProvider.get();
  }
}
