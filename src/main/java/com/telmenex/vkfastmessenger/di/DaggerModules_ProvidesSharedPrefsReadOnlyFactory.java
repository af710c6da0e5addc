/*
 * Exposes DaggerModules.providesSharedPrefsReadOnly, which supplies ISharedPrefsInvisibleMode, as
 * a Factory that delegates get() to the held module.
 */
package com.telmenex.vkfastmessenger.di;

import com.telmenex.vkfastmessenger.sharedprefs.ISharedPrefsInvisibleMode;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DaggerModules_ProvidesSharedPrefsReadOnlyFactory implements Factory<ISharedPrefsInvisibleMode> {
  private final DaggerModules module;

  public DaggerModules_ProvidesSharedPrefsReadOnlyFactory(DaggerModules module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public ISharedPrefsInvisibleMode get() {
    // Gives back the module's single cached SharedPrefs under this interface, the same object
    // every other preferences binding returns.
    return Preconditions.checkNotNull(
        module.providesSharedPrefsReadOnly(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ISharedPrefsInvisibleMode> create(DaggerModules module) {
    return new DaggerModules_ProvidesSharedPrefsReadOnlyFactory(module);
  }
}
