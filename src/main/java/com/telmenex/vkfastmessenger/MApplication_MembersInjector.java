/*
 * Puts an IDataProviderPresentable into MApplication's package-private field from a Provider.
 * injectMembers rejects a null target and then sets the field from a fresh get() call. The static
 * helper does the same assignment without the null check.
 */
package com.telmenex.vkfastmessenger;

import com.telmenex.vkfastmessenger.data.IDataProviderPresentable;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MApplication_MembersInjector implements MembersInjector<MApplication> {
  private final Provider<IDataProviderPresentable> dataProviderPresentableProvider;

  public MApplication_MembersInjector(Provider<IDataProviderPresentable> dataProviderPresentableProvider) {  
    // The assert runs only when JVM assertions are enabled; otherwise a null provider is stored
    // and the failure shows up at the first get().
    assert dataProviderPresentableProvider != null;
    this.dataProviderPresentableProvider = dataProviderPresentableProvider;
  }

  public static MembersInjector<MApplication> create(Provider<IDataProviderPresentable> dataProviderPresentableProvider) {  
      return new MApplication_MembersInjector(dataProviderPresentableProvider);
  }

  @Override
  public void injectMembers(MApplication instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.dataProviderPresentable = dataProviderPresentableProvider.get();
  }

  public static void injectDataProviderPresentable(MApplication instance, Provider<IDataProviderPresentable> dataProviderPresentableProvider) {  
    instance.dataProviderPresentable = dataProviderPresentableProvider.get();
  }
}
