/*
 * Wraps DaggerModules.providesSharedPrefsForBackground as a Factory; get() delegates to the stored
 * module and checks that the result is not null.
 */
package com.telmenex.vkfastmessenger.di;

import com.telmenex.vkfastmessenger.sharedprefs.ISharedPrefsForBackground;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DaggerModules_ProvidesSharedPrefsForBackgroundFactory implements Factory<ISharedPrefsForBackground> {
  private final DaggerModules module;

  public DaggerModules_ProvidesSharedPrefsForBackgroundFactory(DaggerModules module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public ISharedPrefsForBackground get() {
    // The value is the module's cached SharedPrefs seen through its background interface, so it
    // matches what the other preferences factories on this module return.
    return Preconditions.checkNotNull(
        module.providesSharedPrefsForBackground(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ISharedPrefsForBackground> create(DaggerModules module) {
    return new DaggerModules_ProvidesSharedPrefsForBackgroundFactory(module);
  }
}
