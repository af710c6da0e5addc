/*
 * Wraps DaggerModules.provideSetReadStatusManager as a Factory of IStatusManager; get() calls the
 * held module and checks the result is not null.
 */
package com.telmenex.vkfastmessenger.di;

import com.telmenex.vkfastmessenger.manager.IStatusManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DaggerModules_ProvideSetReadStatusManagerFactory implements Factory<IStatusManager> {
  private final DaggerModules module;

  public DaggerModules_ProvideSetReadStatusManagerFactory(DaggerModules module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public IStatusManager get() {
    // Each call reaches the module method, which constructs a new SetReadStatusManager, so
    // repeated get() calls return distinct objects.
    return Preconditions.checkNotNull(
        module.provideSetReadStatusManager(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<IStatusManager> create(DaggerModules module) {
    return new DaggerModules_ProvideSetReadStatusManagerFactory(module);
  }
}
