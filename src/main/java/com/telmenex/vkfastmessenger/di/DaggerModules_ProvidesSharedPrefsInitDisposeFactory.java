/*
 * Turns DaggerModules.providesSharedPrefsInitDispose into a Factory that forwards every get() to
 * the held module and rejects null.
 */
package com.telmenex.vkfastmessenger.di;

import com.telmenex.vkfastmessenger.sharedprefs.ISharedPrefsInitDispose;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DaggerModules_ProvidesSharedPrefsInitDisposeFactory implements Factory<ISharedPrefsInitDispose> {
  private final DaggerModules module;

  public DaggerModules_ProvidesSharedPrefsInitDisposeFactory(DaggerModules module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public ISharedPrefsInitDispose get() {
    // Returns the cached SharedPrefs, so anything done through this interface affects the object
    // every other preferences binding shares.
    return Preconditions.checkNotNull(
        module.providesSharedPrefsInitDispose(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ISharedPrefsInitDispose> create(DaggerModules module) {
    return new DaggerModules_ProvidesSharedPrefsInitDisposeFactory(module);
  }
}
