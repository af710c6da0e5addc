/*
 * Fills the mediator field of a BasePresenter from a Provider, either through an injector instance
 * or through the static injectMediator that subclass injectors call.
 */
package com.telmenex.vkfastmessenger.presenter;

import com.telmenex.vkfastmessenger.mediator.IMediator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BasePresenter_MembersInjector implements MembersInjector<BasePresenter> {
  private final Provider<IMediator> mediatorProvider;

  public BasePresenter_MembersInjector(Provider<IMediator> mediatorProvider) {  
    assert mediatorProvider != null;
    this.mediatorProvider = mediatorProvider;
  }

  public static MembersInjector<BasePresenter> create(Provider<IMediator> mediatorProvider) {    return new BasePresenter_MembersInjector(mediatorProvider);
  }

  @Override
  public void injectMembers(BasePresenter instance) {  
    // A null target fails here with NullPointerException before any field is written.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mediator = mediatorProvider.get();
  }

  /**
   * This static form has no null check; subclass injectors use it to reach the base class field.
   */
  public static void injectMediator(BasePresenter instance, Provider<IMediator> mediatorProvider) {
    instance.mediator = mediatorProvider.get();
  }
}
