/*
 * Exposes DaggerModules.providesSharedPrefsForStartNotificationManager through the Factory
 * interface, calling the module given at construction on each get() and throwing on a null result.
 */
package com.telmenex.vkfastmessenger.di;

import com.telmenex.vkfastmessenger.sharedprefs.ISharedPrefsForStartNotificationManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DaggerModules_ProvidesSharedPrefsForStartNotificationManagerFactory implements Factory<ISharedPrefsForStartNotificationManager> {
  private final DaggerModules module;

  public DaggerModules_ProvidesSharedPrefsForStartNotificationManagerFactory(DaggerModules module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public ISharedPrefsForStartNotificationManager get() {
    // The module answers with its one cached SharedPrefs, so this object is the same one the other
    // five preferences bindings of this module instance hand out.
    return Preconditions.checkNotNull(
        module.providesSharedPrefsForStartNotificationManager(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ISharedPrefsForStartNotificationManager> create(DaggerModules module) {
    return new DaggerModules_ProvidesSharedPrefsForStartNotificationManagerFactory(module);
  }
}
