/*
 * Exposes DaggerModules.provideSetOnlineStatusManager as a Factory of IStatusManager, delegating
 * each get() to the held module and refusing a null result.
 */
package com.telmenex.vkfastmessenger.di;

import com.telmenex.vkfastmessenger.manager.IStatusManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DaggerModules_ProvideSetOnlineStatusManagerFactory implements Factory<IStatusManager> {
  private final DaggerModules module;

  public DaggerModules_ProvideSetOnlineStatusManagerFactory(DaggerModules module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public IStatusManager get() {
    return Preconditions.checkNotNull(
        module.provideSetOnlineStatusManager(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<IStatusManager> create(DaggerModules module) {
    // A static alternative to the constructor with the same effect, typed as the Factory interface
    // rather than this class.
    return new DaggerModules_ProvideSetOnlineStatusManagerFactory(module);
  }
}
