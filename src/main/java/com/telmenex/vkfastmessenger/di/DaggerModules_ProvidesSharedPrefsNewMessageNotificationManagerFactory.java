/*
 * Wraps DaggerModules.providesSharedPrefsNewMessageNotificationManager as a Factory; each get()
 * calls the stored module and refuses a null result.
 */
package com.telmenex.vkfastmessenger.di;

import com.telmenex.vkfastmessenger.sharedprefs.ISharedPrefsNewMessageNotificationManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DaggerModules_ProvidesSharedPrefsNewMessageNotificationManagerFactory implements Factory<ISharedPrefsNewMessageNotificationManager> {
  private final DaggerModules module;

  public DaggerModules_ProvidesSharedPrefsNewMessageNotificationManagerFactory(
      DaggerModules module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public ISharedPrefsNewMessageNotificationManager get() {
    // The module returns its cached SharedPrefs here, so repeated calls, and calls on the sibling
    // preferences factories built on the same module, all yield one object.
    return Preconditions.checkNotNull(
        module.providesSharedPrefsNewMessageNotificationManager(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ISharedPrefsNewMessageNotificationManager> create(DaggerModules module) {
    return new DaggerModules_ProvidesSharedPrefsNewMessageNotificationManagerFactory(module);
  }
}
