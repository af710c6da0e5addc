/*
 * Wraps DaggerModules.providesDataProviderPresentable as a Factory; get() asks the held module for
 * a value and throws if it is null.
 */
package com.telmenex.vkfastmessenger.di;

import com.telmenex.vkfastmessenger.data.IDataProviderPresentable;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DaggerModules_ProvidesDataProviderPresentableFactory implements Factory<IDataProviderPresentable> {
  private final DaggerModules module;

  public DaggerModules_ProvidesDataProviderPresentableFactory(DaggerModules module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public IDataProviderPresentable get() {
    // The module method constructs a new DataProvider on every call, so this factory returns a
    // distinct object each time.
    return Preconditions.checkNotNull(
        module.providesDataProviderPresentable(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<IDataProviderPresentable> create(DaggerModules module) {
    return new DaggerModules_ProvidesDataProviderPresentableFactory(module);
  }
}
