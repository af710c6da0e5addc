/*
 * Turns DaggerModules.providesVKDataProviderAccess into a Factory that calls the stored module on
 * each get() and throws on null.
 */
package com.telmenex.vkfastmessenger.di;

import com.telmenex.vkfastmessenger.data.vk.VKDataProviderAccess;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DaggerModules_ProvidesVKDataProviderAccessFactory implements Factory<VKDataProviderAccess> {
  private final DaggerModules module;

  public DaggerModules_ProvidesVKDataProviderAccessFactory(DaggerModules module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public VKDataProviderAccess get() {
    // The module method constructs a new VKDataProvider every time, so repeated calls return
    // distinct objects.
    return Preconditions.checkNotNull(
        module.providesVKDataProviderAccess(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<VKDataProviderAccess> create(DaggerModules module) {
    return new DaggerModules_ProvidesVKDataProviderAccessFactory(module);
  }
}
