/*
 * Dagger members injector that sets StartNotificationManager's sharedPrefs field from a provider.
 * injectMembers rejects a null instance, while injectSharedPrefs does not check. The field has to
 * be filled before StartNotificationManager builds its Item, since Item reads it.
 */
package com.telmenex.vkfastmessenger.manager.startnotification;

import com.telmenex.vkfastmessenger.sharedprefs.ISharedPrefsForStartNotificationManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class StartNotificationManager_MembersInjector implements MembersInjector<StartNotificationManager> {
  private final Provider<ISharedPrefsForStartNotificationManager> sharedPrefsProvider;

  public StartNotificationManager_MembersInjector(
      Provider<ISharedPrefsForStartNotificationManager> sharedPrefsProvider) {
    // Checked only when assertions are enabled; otherwise a null provider fails at get().
    assert sharedPrefsProvider != null;
    this.sharedPrefsProvider = sharedPrefsProvider;
  }

  public static MembersInjector<StartNotificationManager> create(
      Provider<ISharedPrefsForStartNotificationManager> sharedPrefsProvider) {
    return new StartNotificationManager_MembersInjector(sharedPrefsProvider);
  }

  @Override
  public void injectMembers(StartNotificationManager instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.sharedPrefs = sharedPrefsProvider.get();
  }

  public static void injectSharedPrefs(StartNotificationManager instance,
      Provider<ISharedPrefsForStartNotificationManager> sharedPrefsProvider) {
    instance.sharedPrefs = sharedPrefsProvider.get();
  }
}
