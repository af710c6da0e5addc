/*
 * Wraps a DaggerModules instance as a Factory for the IStatusManager that
 * provideCheckReadStatusManager supplies, and get() turns a null result into an exception.
 */
package com.telmenex.vkfastmessenger.di;

import com.telmenex.vkfastmessenger.manager.IStatusManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DaggerModules_ProvideCheckReadStatusManagerFactory implements Factory<IStatusManager> {
  private final DaggerModules module;

  public DaggerModules_ProvideCheckReadStatusManagerFactory(DaggerModules module) {
    // The assert runs only with assertions enabled; without them a null module is stored and the
    // failure surfaces as a NullPointerException in get().
    assert module != null;
    this.module = module;
  }

  @Override
  public IStatusManager get() {
    return Preconditions.checkNotNull(
        module.provideCheckReadStatusManager(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<IStatusManager> create(DaggerModules module) {
    return new DaggerModules_ProvideCheckReadStatusManagerFactory(module);
  }
}
