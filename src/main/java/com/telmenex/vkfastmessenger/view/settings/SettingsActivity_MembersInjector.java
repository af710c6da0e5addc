/*
 * Sets SettingsActivity.sharedPrefs from an ISharedPrefs provider, calling get on each injection.
 * The static injectSharedPrefs does the same for a given instance, but without the null check that
 * injectMembers performs.
 */
package com.telmenex.vkfastmessenger.view.settings;

import com.telmenex.vkfastmessenger.sharedprefs.ISharedPrefs;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingsActivity_MembersInjector implements MembersInjector<SettingsActivity> {
  private final Provider<ISharedPrefs> sharedPrefsProvider;

  public SettingsActivity_MembersInjector(Provider<ISharedPrefs> sharedPrefsProvider) {
    assert sharedPrefsProvider != null;
    this.sharedPrefsProvider = sharedPrefsProvider;
  }

  @Override
  public void injectMembers(SettingsActivity instance) {
    // A null target fails with NullPointerException before the provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.sharedPrefs = sharedPrefsProvider.get();
  }

  public static MembersInjector<SettingsActivity> create(Provider<ISharedPrefs> sharedPrefsProvider) {
    return new SettingsActivity_MembersInjector(sharedPrefsProvider);
  }

  public static void injectSharedPrefs(SettingsActivity instance, Provider<ISharedPrefs> sharedPrefsProvider) {
    instance.sharedPrefs = sharedPrefsProvider.get();
  }
}
