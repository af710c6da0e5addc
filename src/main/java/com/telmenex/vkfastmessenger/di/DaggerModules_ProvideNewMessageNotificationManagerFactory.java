/*
 * Turns DaggerModules.provideNewMessageNotificationManager into a Factory. The stored module is
 * asked for a value on each get(), and a null value is refused.
 */
package com.telmenex.vkfastmessenger.di;

import com.telmenex.vkfastmessenger.service.INewMessageNotificationManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DaggerModules_ProvideNewMessageNotificationManagerFactory implements Factory<INewMessageNotificationManager> {
  private final DaggerModules module;

  public DaggerModules_ProvideNewMessageNotificationManagerFactory(DaggerModules module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public INewMessageNotificationManager get() {
    // No caching happens at this level, so two get() calls give two NewMessageNotificationManager
    // objects, since the module method uses new each time.
    return Preconditions.checkNotNull(
        module.provideNewMessageNotificationManager(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<INewMessageNotificationManager> create(DaggerModules module) {
    return new DaggerModules_ProvideNewMessageNotificationManagerFactory(module);
  }
}
