/*
 * Exposes DaggerModules.provideCheckUsersOnlineStatusManager as a Factory of IStatusManager,
 * keeping the module given at construction and calling it on every get().
 */
package com.telmenex.vkfastmessenger.di;

import com.telmenex.vkfastmessenger.manager.IStatusManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DaggerModules_ProvideCheckUsersOnlineStatusManagerFactory implements Factory<IStatusManager> {
  private final DaggerModules module;

  public DaggerModules_ProvideCheckUsersOnlineStatusManagerFactory(DaggerModules module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public IStatusManager get() {
    // Preconditions.checkNotNull throws NullPointerException with the message below if the module
    // returns null; otherwise it passes the value through, a new CheckUsersOnlineStatusManager per
    // call.
    return Preconditions.checkNotNull(
        module.provideCheckUsersOnlineStatusManager(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<IStatusManager> create(DaggerModules module) {
    return new DaggerModules_ProvideCheckUsersOnlineStatusManagerFactory(module);
  }
}
