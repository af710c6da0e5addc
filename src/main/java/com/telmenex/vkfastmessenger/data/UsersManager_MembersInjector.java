/*
 * Fills the three injectable fields of a UsersManager from Provider objects captured when the
 * injector is built. injectMembers rejects a null target and then assigns each field from one
 * get() call. The static inject methods each set a single field from a Provider the caller
 * supplies. Unlike the DataProvider injector, this one has no shared-preferences field.
 */
package com.telmenex.vkfastmessenger.data;

import com.telmenex.vkfastmessenger.data.db.IDBDataProviderAccess;
import com.telmenex.vkfastmessenger.data.db.IDBSyncWriter;
import com.telmenex.vkfastmessenger.data.vk.VKDataProviderAccess;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UsersManager_MembersInjector implements MembersInjector<UsersManager> {
  private final Provider<VKDataProviderAccess> vkDataProviderAccessProvider;
  private final Provider<IDBSyncWriter> dbSyncWriterProvider;
  private final Provider<IDBDataProviderAccess> dbDataProviderAccessProvider;

  /**
   * The asserts are checked only when the JVM has assertions enabled. Otherwise a null provider is
   * kept and fails at its first get() call.
   */
  public UsersManager_MembersInjector(
      Provider<VKDataProviderAccess> vkDataProviderAccessProvider, Provider<IDBSyncWriter> dbSyncWriterProvider, Provider<IDBDataProviderAccess> dbDataProviderAccessProvider) {  
    assert vkDataProviderAccessProvider != null;
    this.vkDataProviderAccessProvider = vkDataProviderAccessProvider;
    assert dbSyncWriterProvider != null;
    this.dbSyncWriterProvider = dbSyncWriterProvider;
    assert dbDataProviderAccessProvider != null;
    this.dbDataProviderAccessProvider = dbDataProviderAccessProvider;
  }

  public static MembersInjector<UsersManager> create(
      Provider<VKDataProviderAccess> vkDataProviderAccessProvider, Provider<IDBSyncWriter> dbSyncWriterProvider, Provider<IDBDataProviderAccess> dbDataProviderAccessProvider) {  
      return new UsersManager_MembersInjector(vkDataProviderAccessProvider, dbSyncWriterProvider, dbDataProviderAccessProvider);
  }

  @Override
  public void injectMembers(UsersManager instance) {
    // Checking first gives a clear message, instead of a bare NullPointerException on the first
    // field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // These direct writes need the UsersManager fields to be non-private and in this package,
    // which the package-private @Inject fields are.
    instance.vkDataProviderAccess = vkDataProviderAccessProvider.get();
    instance.dbSyncWriter = dbSyncWriterProvider.get();
    instance.dbDataProviderAccess = dbDataProviderAccessProvider.get();
  }

  /**
   * These static setters do not check instance for null, so a null instance throws on the field
   * write.
   */
  public static void injectVkDataProviderAccess(UsersManager instance, Provider<VKDataProviderAccess> vkDataProviderAccessProvider) {
    instance.vkDataProviderAccess = vkDataProviderAccessProvider.get();
  }

  public static void injectDbSyncWriter(UsersManager instance, Provider<IDBSyncWriter> dbSyncWriterProvider) {
    instance.dbSyncWriter = dbSyncWriterProvider.get();
  }

  public static void injectDbDataProviderAccess(UsersManager instance, Provider<IDBDataProviderAccess> dbDataProviderAccessProvider) {
    instance.dbDataProviderAccess = dbDataProviderAccessProvider.get();
  }
}
