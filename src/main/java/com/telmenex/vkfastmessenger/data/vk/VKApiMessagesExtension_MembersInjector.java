/*
 * Dagger members injector for VKApiMessagesExtension. It sits in the same package so it can write
 * the package-visible dataProviderPresentable field directly from a Provider.
 */
package com.telmenex.vkfastmessenger.data.vk;

import com.telmenex.vkfastmessenger.data.IDataProviderPresentable;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class VKApiMessagesExtension_MembersInjector implements MembersInjector<VKApiMessagesExtension> {
  private final Provider<IDataProviderPresentable> dataProviderPresentableProvider;

  public VKApiMessagesExtension_MembersInjector(Provider<IDataProviderPresentable> dataProviderPresentableProvider) {
    assert dataProviderPresentableProvider != null;
    this.dataProviderPresentableProvider = dataProviderPresentableProvider;
  }

  public static MembersInjector<VKApiMessagesExtension> create(Provider<IDataProviderPresentable> dataProviderPresentableProvider) {
    return new VKApiMessagesExtension_MembersInjector(dataProviderPresentableProvider);
  }

  @Override
  public void injectMembers(VKApiMessagesExtension instance) {
    // A null instance is rejected before any field is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get() is called once for each injected instance; whether every instance receives the same
    // object depends on the provider's scope.
    instance.dataProviderPresentable = dataProviderPresentableProvider.get();
  }

  /**
   * Static form of the same assignment, without the null check on the instance.
   */
  public static void injectDataProviderPresentable(VKApiMessagesExtension instance, Provider<IDataProviderPresentable> dataProviderPresentableProvider) {
    instance.dataProviderPresentable = dataProviderPresentableProvider.get();
  }
}
