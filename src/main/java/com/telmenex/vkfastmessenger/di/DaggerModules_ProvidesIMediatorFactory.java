/*
 * Exposes DaggerModules.providesIMediator through the Factory interface, delegating get() to the
 * held module with a null check.
 */
package com.telmenex.vkfastmessenger.di;

import com.telmenex.vkfastmessenger.mediator.IMediator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DaggerModules_ProvidesIMediatorFactory implements Factory<IMediator> {
  private final DaggerModules module;

  public DaggerModules_ProvidesIMediatorFactory(DaggerModules module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public IMediator get() {
    // A new Mediator comes back on each call, because the module builds one every time.
    return Preconditions.checkNotNull(
        module.providesIMediator(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<IMediator> create(DaggerModules module) {
    return new DaggerModules_ProvidesIMediatorFactory(module);
  }
}
