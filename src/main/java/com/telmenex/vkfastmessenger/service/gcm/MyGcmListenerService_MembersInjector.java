/*
 * Fills the four @Inject fields of MyGcmListenerService from Dagger providers when the service's
 * onCreate calls the component's inject. The time manager comes from its own provider, so whether
 * it is the same instance the polling service receives depends on that provider's scope. The reset
 * call in onMessageReceived affects the polling pace only if the two services share it. The fields
 * are package-private, so this class shares the service's package.
 */
package com.telmenex.vkfastmessenger.service.gcm;

import com.telmenex.vkfastmessenger.data.IDataProviderPresentable;
import com.telmenex.vkfastmessenger.mediator.IMediator;
import com.telmenex.vkfastmessenger.service.INewMessageNotificationManager;
import com.telmenex.vkfastmessenger.service.checknewmessage.ICheckNewMessageTimeManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Dagger members injector for MyGcmListenerService, written by hand in the generated shape. The
 * argument order is the one DaggerDaggerComponents passes: the notification manager before the
 * time manager.
 */
public final class MyGcmListenerService_MembersInjector implements MembersInjector<MyGcmListenerService> {
  private final Provider<IDataProviderPresentable> dataProviderPresentableProvider;
  private final Provider<IMediator> mediatorProvider;
  /**
   * Held for the life of the injector, and each injectMembers call asks it again.
   */
  private final Provider<INewMessageNotificationManager> newMessageNotificationManagerProvider;
  private final Provider<ICheckNewMessageTimeManager> checkNewMessageTimeManagerProvider;

  /**
   * The notification manager comes before the time manager here, the reverse of
   * CheckNewMessageService's injector. Each Provider type is distinct, so passing the arguments in
   * the other injector's order fails to compile instead of crossing the fields.
   */
  public MyGcmListenerService_MembersInjector(
      Provider<IDataProviderPresentable> dataProviderPresentableProvider,
      Provider<IMediator> mediatorProvider,
      Provider<INewMessageNotificationManager> newMessageNotificationManagerProvider,
      Provider<ICheckNewMessageTimeManager> checkNewMessageTimeManagerProvider) {
    // Asserts fire only with assertions enabled. Without them, a null provider shows up as a
    // NullPointerException in injectMembers.
    assert dataProviderPresentableProvider != null;
    this.dataProviderPresentableProvider = dataProviderPresentableProvider;
    assert mediatorProvider != null;
    this.mediatorProvider = mediatorProvider;
    assert newMessageNotificationManagerProvider != null;
    this.newMessageNotificationManagerProvider = newMessageNotificationManagerProvider;
    assert checkNewMessageTimeManagerProvider != null;
    this.checkNewMessageTimeManagerProvider = checkNewMessageTimeManagerProvider;
  }

  public static MembersInjector<MyGcmListenerService> create(
      Provider<IDataProviderPresentable> dataProviderPresentableProvider,
      Provider<IMediator> mediatorProvider,
      Provider<INewMessageNotificationManager> newMessageNotificationManagerProvider,
      Provider<ICheckNewMessageTimeManager> checkNewMessageTimeManagerProvider) {
    return new MyGcmListenerService_MembersInjector(dataProviderPresentableProvider, mediatorProvider,
        newMessageNotificationManagerProvider, checkNewMessageTimeManagerProvider);
  }

  @Override
  public void injectMembers(MyGcmListenerService instance) {
    // Rejects a null service with a named message, before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.dataProviderPresentable = dataProviderPresentableProvider.get();
    instance.mediator = mediatorProvider.get();
    instance.newMessageNotificationManager = newMessageNotificationManagerProvider.get();
    // Set last, but the service reads it only in onMessageReceived, which runs after onCreate has
    // finished injecting.
    instance.checkNewMessageTimeManager = checkNewMessageTimeManagerProvider.get();
  }

  public static void injectDataProviderPresentable(
      MyGcmListenerService instance, Provider<IDataProviderPresentable> dataProviderPresentableProvider) {
    instance.dataProviderPresentable = dataProviderPresentableProvider.get();
  }

  public static void injectMediator(MyGcmListenerService instance, Provider<IMediator> mediatorProvider) {
    instance.mediator = mediatorProvider.get();
  }

  public static void injectNewMessageNotificationManager(
      MyGcmListenerService instance, Provider<INewMessageNotificationManager> newMessageNotificationManagerProvider) {
    instance.newMessageNotificationManager = newMessageNotificationManagerProvider.get();
  }

  /**
   * Sets only the time manager, from the provider given. A null instance throws
   * NullPointerException here.
   */
  public static void injectCheckNewMessageTimeManager(
      MyGcmListenerService instance, Provider<ICheckNewMessageTimeManager> checkNewMessageTimeManagerProvider) {
    instance.checkNewMessageTimeManager = checkNewMessageTimeManagerProvider.get();
  }
}
