/*
 * Fills the forward dialog's data provider field by calling get on a Dagger Provider each time a
 * dialog is injected. The constructor rejects a null provider only when assertions are enabled,
 * while injectMembers throws NullPointerException for a null dialog. The static
 * injectDataProviderPresentable sets the same field for a given dialog and provider, without that
 * null check.
 */
package com.telmenex.vkfastmessenger.view.dialog.forward;

import com.telmenex.vkfastmessenger.data.IDataProviderPresentable;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ForwardDialog_MembersInjector implements MembersInjector<ForwardDialog> {
  private final Provider<IDataProviderPresentable> dataProviderPresentableProvider;

  public ForwardDialog_MembersInjector(Provider<IDataProviderPresentable> dataProviderPresentableProvider) {  
    assert dataProviderPresentableProvider != null;
    this.dataProviderPresentableProvider = dataProviderPresentableProvider;
  }

  public static MembersInjector<ForwardDialog> create(Provider<IDataProviderPresentable> dataProviderPresentableProvider) {  
      return new ForwardDialog_MembersInjector(dataProviderPresentableProvider);
  }

  @Override
  public void injectMembers(ForwardDialog instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }  
    instance.dataProviderPresentable = dataProviderPresentableProvider.get();
  }
  
  public static void injectDataProviderPresentable(ForwardDialog instance, Provider<IDataProviderPresentable> dataProviderPresentableProvider) {
    instance.dataProviderPresentable = dataProviderPresentableProvider.get();
  }
}
