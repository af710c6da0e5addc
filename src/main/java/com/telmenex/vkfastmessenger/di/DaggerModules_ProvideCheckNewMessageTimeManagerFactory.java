/*
 * Adapts DaggerModules.provideCheckNewMessageTimeManager to the Factory interface. It holds the
 * module passed to the constructor or to create, and each get() calls that method and rejects a
 * null result.
 */
package com.telmenex.vkfastmessenger.di;

import com.telmenex.vkfastmessenger.service.checknewmessage.ICheckNewMessageTimeManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DaggerModules_ProvideCheckNewMessageTimeManagerFactory implements Factory<ICheckNewMessageTimeManager> {
  private final DaggerModules module;

  public DaggerModules_ProvideCheckNewMessageTimeManagerFactory(DaggerModules module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public ICheckNewMessageTimeManager get() {
    // Nothing is cached here, so each get() yields a fresh CheckNewMessageTimeManager, because the
    // module method constructs one.
    return Preconditions.checkNotNull(
        module.provideCheckNewMessageTimeManager(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ICheckNewMessageTimeManager> create(DaggerModules module) {
    return new DaggerModules_ProvideCheckNewMessageTimeManagerFactory(module);
  }
}
