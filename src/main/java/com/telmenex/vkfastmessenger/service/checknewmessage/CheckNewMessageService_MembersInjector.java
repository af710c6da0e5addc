/*
 * Fills the four @Inject fields of CheckNewMessageService from Dagger providers. The service's
 * onCreate reaches injectMembers through the component's inject call, and each field then gets its
 * value from its provider's get at that moment, not when the injector was built. The assignments
 * write the service's package-private fields directly, which is why this class sits in the same
 * package.
 */
package com.telmenex.vkfastmessenger.service.checknewmessage;

import com.telmenex.vkfastmessenger.data.IDataProviderPresentable;
import com.telmenex.vkfastmessenger.mediator.IMediator;
import com.telmenex.vkfastmessenger.service.INewMessageNotificationManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Dagger members injector for CheckNewMessageService, written by hand in the generated shape. The
 * argument order is the one DaggerDaggerComponents passes.
 */
public final class CheckNewMessageService_MembersInjector implements MembersInjector<CheckNewMessageService> {
  /**
   * Providers are held, not values, so the scope of each provider decides whether every injection
   * gets a shared instance or a new one.
   */
  private final Provider<IDataProviderPresentable> dataProviderPresentableProvider;
  private final Provider<IMediator> mediatorProvider;
  private final Provider<ICheckNewMessageTimeManager> checkNewMessageTimeManagerProvider;
  private final Provider<INewMessageNotificationManager> newMessageNotificationManagerProvider;

  /**
   * The parameter types differ, so swapping two arguments fails to compile instead of wiring the
   * wrong field.
   */
  public CheckNewMessageService_MembersInjector(
      Provider<IDataProviderPresentable> dataProviderPresentableProvider,
      Provider<IMediator> mediatorProvider,
      Provider<ICheckNewMessageTimeManager> checkNewMessageTimeManagerProvider,
      Provider<INewMessageNotificationManager> newMessageNotificationManagerProvider) {
    // An assert runs only when assertions are enabled. Otherwise a null provider is stored, and
    // the NullPointerException comes at the first injection.
    assert dataProviderPresentableProvider != null;
    this.dataProviderPresentableProvider = dataProviderPresentableProvider;
    assert mediatorProvider != null;
    this.mediatorProvider = mediatorProvider;
    assert checkNewMessageTimeManagerProvider != null;
    this.checkNewMessageTimeManagerProvider = checkNewMessageTimeManagerProvider;
    assert newMessageNotificationManagerProvider != null;
    this.newMessageNotificationManagerProvider = newMessageNotificationManagerProvider;
  }

  public static MembersInjector<CheckNewMessageService> create(
      Provider<IDataProviderPresentable> dataProviderPresentableProvider,
      Provider<IMediator> mediatorProvider,
      Provider<ICheckNewMessageTimeManager> checkNewMessageTimeManagerProvider,
      Provider<INewMessageNotificationManager> newMessageNotificationManagerProvider) {
    return new CheckNewMessageService_MembersInjector(dataProviderPresentableProvider, mediatorProvider,
        checkNewMessageTimeManagerProvider, newMessageNotificationManagerProvider);
  }

  @Override
  public void injectMembers(CheckNewMessageService instance) {
    // A null service fails here with a message, before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.dataProviderPresentable = dataProviderPresentableProvider.get();
    instance.mediator = mediatorProvider.get();
    instance.checkNewMessageTimeManager = checkNewMessageTimeManagerProvider.get();
    instance.newMessageNotificationManager = newMessageNotificationManagerProvider.get();
  }

  /**
   * Sets only this one field, from the provider passed in rather than the stored one. A null
   * instance throws NullPointerException at the assignment.
   */
  public static void injectDataProviderPresentable(
      CheckNewMessageService instance, Provider<IDataProviderPresentable> dataProviderPresentableProvider) {
    instance.dataProviderPresentable = dataProviderPresentableProvider.get();
  }

  public static void injectMediator(CheckNewMessageService instance, Provider<IMediator> mediatorProvider) {
    instance.mediator = mediatorProvider.get();
  }

  public static void injectCheckNewMessageTimeManager(
      CheckNewMessageService instance, Provider<ICheckNewMessageTimeManager> checkNewMessageTimeManagerProvider) {
    instance.checkNewMessageTimeManager = checkNewMessageTimeManagerProvider.get();
  }

  public static void injectNewMessageNotificationManager(
      CheckNewMessageService instance, Provider<INewMessageNotificationManager> newMessageNotificationManagerProvider) {
    instance.newMessageNotificationManager = newMessageNotificationManagerProvider.get();
  }
}
