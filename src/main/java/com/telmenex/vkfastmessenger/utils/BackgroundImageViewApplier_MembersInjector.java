/*
 * Fills the sharedPrefs field of a BackgroundImageViewApplier from a provider. The instance method
 * rejects a null target and reads the provider on every call. The static helper does the same
 * assignment without the null check.
 */
package com.telmenex.vkfastmessenger.utils;

import com.telmenex.vkfastmessenger.sharedprefs.ISharedPrefsForBackground;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BackgroundImageViewApplier_MembersInjector implements MembersInjector<BackgroundImageViewApplier> {
  private final Provider<ISharedPrefsForBackground> sharedPrefsProvider;

  public BackgroundImageViewApplier_MembersInjector(Provider<ISharedPrefsForBackground> sharedPrefsProvider) {  
    // The assert runs only when assertions are enabled. Otherwise a null provider fails with
    // NullPointerException at the first injection.
    assert sharedPrefsProvider != null;
    this.sharedPrefsProvider = sharedPrefsProvider;
  }

  public static MembersInjector<BackgroundImageViewApplier> create(Provider<ISharedPrefsForBackground> sharedPrefsProvider) {  
      return new BackgroundImageViewApplier_MembersInjector(sharedPrefsProvider);
  }

  @Override
  public void injectMembers(BackgroundImageViewApplier instance) {  
    if (instance == null) {
      // A null target is rejected before the provider is touched.
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.sharedPrefs = sharedPrefsProvider.get();
  }

  public static void injectSharedPrefs(BackgroundImageViewApplier instance, Provider<ISharedPrefsForBackground> sharedPrefsProvider) {
    instance.sharedPrefs = sharedPrefsProvider.get();
  }
}
