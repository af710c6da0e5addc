/*
 * Fills BackgroundActivity's sharedPrefs field from a Dagger provider. injectMembers rejects a
 * null activity and then takes a value from the provider; the static injectSharedPrefs performs
 * the same assignment without the null check.
 */
package com.telmenex.vkfastmessenger.view.settings;

import com.telmenex.vkfastmessenger.sharedprefs.ISharedPrefsForBackground;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BackgroundActivity_MembersInjector implements MembersInjector<BackgroundActivity> {
  private final Provider<ISharedPrefsForBackground> sharedPrefsProvider;

  public BackgroundActivity_MembersInjector(Provider<ISharedPrefsForBackground> sharedPrefsProvider) {  
    assert sharedPrefsProvider != null;
    this.sharedPrefsProvider = sharedPrefsProvider;
  }

  public static MembersInjector<BackgroundActivity> create(Provider<ISharedPrefsForBackground> sharedPrefsProvider) {  
      return new BackgroundActivity_MembersInjector(sharedPrefsProvider);
  }

  @Override
  public void injectMembers(BackgroundActivity instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // BackgroundActivity requests injection in onCreate, before its first use of sharedPrefs.
    instance.sharedPrefs = sharedPrefsProvider.get();
  }
  
  public static void injectSharedPrefs(BackgroundActivity instance, Provider<ISharedPrefsForBackground> sharedPrefsProvider) {
    instance.sharedPrefs = sharedPrefsProvider.get();
  }
}
