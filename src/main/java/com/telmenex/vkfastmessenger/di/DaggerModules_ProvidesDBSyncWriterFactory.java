/*
 * Turns DaggerModules.providesDBSyncWriter into a Factory that delegates every get() to the stored
 * module and checks for null.
 */
package com.telmenex.vkfastmessenger.di;

import com.telmenex.vkfastmessenger.data.db.IDBSyncWriter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DaggerModules_ProvidesDBSyncWriterFactory implements Factory<IDBSyncWriter> {
  private final DaggerModules module;

  public DaggerModules_ProvidesDBSyncWriterFactory(DaggerModules module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public IDBSyncWriter get() {
    // The module hands back its cached SQLORMManager here, so this writer is the same object as
    // the database access binding.
    return Preconditions.checkNotNull(
        module.providesDBSyncWriter(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<IDBSyncWriter> create(DaggerModules module) {
    return new DaggerModules_ProvidesDBSyncWriterFactory(module);
  }
}
