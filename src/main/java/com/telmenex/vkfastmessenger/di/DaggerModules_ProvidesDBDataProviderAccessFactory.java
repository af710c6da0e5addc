/*
 * Exposes DaggerModules.providesDBDataProviderAccess as a Factory, calling the held module on each
 * get() and refusing a null result.
 */
package com.telmenex.vkfastmessenger.di;

import com.telmenex.vkfastmessenger.data.db.IDBDataProviderAccess;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DaggerModules_ProvidesDBDataProviderAccessFactory implements Factory<IDBDataProviderAccess> {
  private final DaggerModules module;

  public DaggerModules_ProvidesDBDataProviderAccessFactory(DaggerModules module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public IDBDataProviderAccess get() {
    // Because the module caches its SQLORMManager, repeated calls return one object, the same one
    // the DB sync writer factory yields when built on this module.
    return Preconditions.checkNotNull(
        module.providesDBDataProviderAccess(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<IDBDataProviderAccess> create(DaggerModules module) {
    return new DaggerModules_ProvidesDBDataProviderAccessFactory(module);
  }
}
