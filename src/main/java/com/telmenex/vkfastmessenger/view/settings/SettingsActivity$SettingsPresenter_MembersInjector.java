/*
 * Fills a SettingsPresenter's mediator field by delegating to
 * BasePresenter_MembersInjector.injectMediator with the held provider. create is a static factory
 * that wraps the given provider in a new injector.
 */
package com.telmenex.vkfastmessenger.view.settings;

import com.telmenex.vkfastmessenger.mediator.IMediator;
import com.telmenex.vkfastmessenger.presenter.BasePresenter_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingsActivity$SettingsPresenter_MembersInjector
    implements MembersInjector<SettingsActivity.SettingsPresenter> {
  private final Provider<IMediator> mediatorProvider;

  public SettingsActivity$SettingsPresenter_MembersInjector(Provider<IMediator> mediatorProvider) {
    // Checked only when the JVM runs with assertions enabled.
    assert mediatorProvider != null;
    this.mediatorProvider = mediatorProvider;
  }

  @Override
  public void injectMembers(SettingsActivity.SettingsPresenter instance) {
    // Rejects a null target up front with an explicit NullPointerException instead of failing
    // inside the delegate.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    BasePresenter_MembersInjector.injectMediator(instance, mediatorProvider);
  }

  public static MembersInjector<SettingsActivity.SettingsPresenter> create(
      Provider<IMediator> mediatorProvider) {
    return new SettingsActivity$SettingsPresenter_MembersInjector(mediatorProvider);
  }
}
