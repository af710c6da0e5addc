/*
 * Fills MainActivity's sharedPrefs field from an ISharedPrefsInitDispose provider through Dagger's
 * MembersInjector interface. injectMembers rejects a null activity, and the static helper does not
 * check.
 */
package com.telmenex.vkfastmessenger.view.main;

import com.telmenex.vkfastmessenger.sharedprefs.ISharedPrefsInitDispose;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<ISharedPrefsInitDispose> sharedPrefsProvider;

  public MainActivity_MembersInjector(Provider<ISharedPrefsInitDispose> sharedPrefsProvider) {  
    // The null check only runs when Java assertions are enabled.
    assert sharedPrefsProvider != null;
    this.sharedPrefsProvider = sharedPrefsProvider;
  }

  public static MembersInjector<MainActivity> create(Provider<ISharedPrefsInitDispose> sharedPrefsProvider) {  
      return new MainActivity_MembersInjector(sharedPrefsProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get is called on each injection, so the provider decides whether instances are shared.
    instance.sharedPrefs = sharedPrefsProvider.get();
  }

  /**
   * Has no null check, so a null instance fails on the field write.
   */
  public static void injectSharedPrefs(MainActivity instance, Provider<ISharedPrefsInitDispose> sharedPrefsProvider) {  
    instance.sharedPrefs = sharedPrefsProvider.get();
  }
}
