/*
 * Supplies the mediator dependency to a BackgroundPresenter during Dagger member injection. create
 * wraps a mediator provider, and injectMembers passes that provider on to the base presenter's
 * injector, which performs the actual assignment.
 */
package com.telmenex.vkfastmessenger.view.settings;

import com.telmenex.vkfastmessenger.mediator.IMediator;
import com.telmenex.vkfastmessenger.presenter.BasePresenter_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BackgroundActivity$BackgroundPresenter_MembersInjector implements MembersInjector<BackgroundActivity.BackgroundPresenter> {
  private final Provider<IMediator> mediatorProvider;

  public BackgroundActivity$BackgroundPresenter_MembersInjector(Provider<IMediator> mediatorProvider) {  
    // The assert runs only when assertions are enabled; otherwise a null provider is stored
    // without complaint.
    assert mediatorProvider != null;
    this.mediatorProvider = mediatorProvider;
  }

  public static MembersInjector<BackgroundActivity.BackgroundPresenter> create(Provider<IMediator> mediatorProvider) {  
      return new BackgroundActivity$BackgroundPresenter_MembersInjector(mediatorProvider);
  }

  @Override
  public void injectMembers(BackgroundActivity.BackgroundPresenter instance) {  
    // A null presenter is rejected here before anything is passed to the base injector.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    BasePresenter_MembersInjector.injectMediator(instance, mediatorProvider);
  }  
}
