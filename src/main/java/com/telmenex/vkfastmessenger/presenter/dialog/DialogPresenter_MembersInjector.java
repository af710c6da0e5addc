/*
 * Copies five dependencies from Providers into a DialogPresenter: the data provider, the mediator,
 * and three IStatusManager instances that are told apart only by the qualifier each Provider was
 * built for. The constructor takes the Providers in the order mediator, data provider, check-read,
 * set-read, online, which differs from the field order. injectMembers first fills the base class
 * mediator and then this class's own fields, calling get on the mediator Provider twice.
 */
package com.telmenex.vkfastmessenger.presenter.dialog;

import com.telmenex.vkfastmessenger.data.IDataProviderPresentable;
import com.telmenex.vkfastmessenger.manager.IStatusManager;
import com.telmenex.vkfastmessenger.mediator.IMediator;
import com.telmenex.vkfastmessenger.presenter.BasePresenter_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DialogPresenter_MembersInjector implements MembersInjector<DialogPresenter> {
  private final Provider<IDataProviderPresentable> dataProviderProvider;

  private final Provider<IMediator> mediatorProvider;

  /**
   * The three status-manager Providers share one type, so swapping them at construction still
   * compiles but wires the wrong manager to each field.
   */
  private final Provider<IStatusManager> checkReadStatusManagerProvider;

  private final Provider<IStatusManager> setReadStatusManagerProvider;

  private final Provider<IStatusManager> checkUsersOnlineStatusManagerProvider;

  public DialogPresenter_MembersInjector(
      Provider<IMediator> mediatorProvider,
      Provider<IDataProviderPresentable> dataProviderProvider,
      Provider<IStatusManager> checkReadStatusManagerProvider,
      Provider<IStatusManager> setReadStatusManagerProvider,
      Provider<IStatusManager> checkUsersOnlineStatusManagerProvider) {  
    // Java asserts are checked only when enabled, so otherwise a null Provider shows up later, at
    // get.
    assert mediatorProvider != null;
    this.mediatorProvider = mediatorProvider;
    assert dataProviderProvider != null;
    this.dataProviderProvider = dataProviderProvider;
    assert checkReadStatusManagerProvider != null;
    this.checkReadStatusManagerProvider = checkReadStatusManagerProvider;
    assert setReadStatusManagerProvider != null;
    this.setReadStatusManagerProvider = setReadStatusManagerProvider;
    assert checkUsersOnlineStatusManagerProvider != null;
    this.checkUsersOnlineStatusManagerProvider = checkUsersOnlineStatusManagerProvider;
  }

  /**
   * Static factory with the same argument order as the constructor.
   */
  public static MembersInjector<DialogPresenter> create(
      Provider<IMediator> mediatorProvider,
      Provider<IDataProviderPresentable> dataProviderProvider,
      Provider<IStatusManager> checkReadStatusManagerProvider,
      Provider<IStatusManager> setReadStatusManagerProvider,
      Provider<IStatusManager> checkUsersOnlineStatusManagerProvider) {    return new DialogPresenter_MembersInjector(mediatorProvider, dataProviderProvider, checkReadStatusManagerProvider, setReadStatusManagerProvider, checkUsersOnlineStatusManagerProvider);
  }

  @Override
  public void injectMembers(DialogPresenter instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fills the BasePresenter.mediator field that DialogPresenter.mediator hides, which the base
    // constructor reads when it registers with the mediator.
    BasePresenter_MembersInjector.injectMediator(instance, mediatorProvider);
    instance.dataProvider = dataProviderProvider.get();
    // A second get for the hiding field; whether both fields hold the same instance depends on the
    // Provider's scope.
    instance.mediator = mediatorProvider.get();
    instance.checkReadStatusManager = checkReadStatusManagerProvider.get();
    instance.setReadStatusManager = setReadStatusManagerProvider.get();
    instance.checkUsersOnlineStatusManager = checkUsersOnlineStatusManagerProvider.get();
  }

  /**
   * Each static setter fills one field for callers that inject members one at a time, and none of
   * them checks for a null instance.
   */
  public static void injectDataProvider(DialogPresenter instance, Provider<IDataProviderPresentable> dataProviderProvider) {
    instance.dataProvider = dataProviderProvider.get();
  }

  public static void injectMediator(DialogPresenter instance, Provider<IMediator> mediatorProvider) {
    instance.mediator = mediatorProvider.get();
  }

  public static void injectCheckReadStatusManager(DialogPresenter instance, Provider<IStatusManager> checkReadStatusManagerProvider) {
    instance.checkReadStatusManager = checkReadStatusManagerProvider.get();
  }

  public static void injectSetReadStatusManager(DialogPresenter instance, Provider<IStatusManager> setReadStatusManagerProvider) {
    instance.setReadStatusManager = setReadStatusManagerProvider.get();
  }

  public static void injectCheckUsersOnlineStatusManager(DialogPresenter instance, Provider<IStatusManager> checkUsersOnlineStatusManagerProvider) {
    instance.checkUsersOnlineStatusManager = checkUsersOnlineStatusManagerProvider.get();
  }
}
