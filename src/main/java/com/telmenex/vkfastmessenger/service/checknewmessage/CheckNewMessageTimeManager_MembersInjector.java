/*
 * Sets CheckNewMessageTimeManager's one @Inject field, mediator, from a provider. The manager's
 * constructor triggers this through the component's inject call, so the mediator is set before
 * isTimeToCheck first asks which screen is visible.
 */
package com.telmenex.vkfastmessenger.service.checknewmessage;

import com.telmenex.vkfastmessenger.mediator.IMediator;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Dagger members injector for CheckNewMessageTimeManager, written by hand in the generated shape.
 */
public final class CheckNewMessageTimeManager_MembersInjector implements MembersInjector<CheckNewMessageTimeManager> {
  private final Provider<IMediator> mediatorProvider;

  public CheckNewMessageTimeManager_MembersInjector(Provider<IMediator> mediatorProvider) {
    assert mediatorProvider != null;
    this.mediatorProvider = mediatorProvider;
  }

  public static MembersInjector<CheckNewMessageTimeManager> create(Provider<IMediator> mediatorProvider) {
    return new CheckNewMessageTimeManager_MembersInjector(mediatorProvider);
  }

  @Override
  public void injectMembers(CheckNewMessageTimeManager instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get runs at injection time, so the provider's scope decides whether the manager shares a
    // mediator used elsewhere.
    instance.mediator = mediatorProvider.get();
  }

  public static void injectMediator(CheckNewMessageTimeManager instance, Provider<IMediator> mediatorProvider) {
    instance.mediator = mediatorProvider.get();
  }
}
