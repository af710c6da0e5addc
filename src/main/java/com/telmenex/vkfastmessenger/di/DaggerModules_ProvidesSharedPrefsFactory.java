/*
 * Turns DaggerModules.providesSharedPrefs into a Factory that calls the held module on every get()
 * and refuses null.
 */
package com.telmenex.vkfastmessenger.di;

import com.telmenex.vkfastmessenger.sharedprefs.ISharedPrefs;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DaggerModules_ProvidesSharedPrefsFactory implements Factory<ISharedPrefs> {
  private final DaggerModules module;

  public DaggerModules_ProvidesSharedPrefsFactory(DaggerModules module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public ISharedPrefs get() {
    // The module returns its single cached SharedPrefs, so every call here gives the same object.
    return Preconditions.checkNotNull(
        module.providesSharedPrefs(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ISharedPrefs> create(DaggerModules module) {
    return new DaggerModules_ProvidesSharedPrefsFactory(module);
  }
}
