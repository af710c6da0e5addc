/*
 * Fills the four injectable fields of a DataProvider from four Provider objects that are captured
 * when the injector is built. The providers are passed to create or the constructor. injectMembers
 * then rejects a null target and assigns each field from one get() call, so every injection takes
 * whatever instance each provider hands out at that moment. The static inject methods each set one
 * field from a Provider the caller passes in, so single fields can be filled without an injector
 * instance.
 */
package com.telmenex.vkfastmessenger.data;

import com.telmenex.vkfastmessenger.data.db.IDBDataProviderAccess;
import com.telmenex.vkfastmessenger.data.db.IDBSyncWriter;
import com.telmenex.vkfastmessenger.data.vk.VKDataProviderAccess;
import com.telmenex.vkfastmessenger.sharedprefs.ISharedPrefs;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DataProvider_MembersInjector implements MembersInjector<DataProvider> {
  private final Provider<VKDataProviderAccess> vkDataProviderAccessProvider;
  private final Provider<IDBSyncWriter> dbSyncWriterProvider;
  private final Provider<IDBDataProviderAccess> dbDataProviderAccessProvider;
  private final Provider<ISharedPrefs> sharedPrefsProvider;

  /**
   * The asserts run only when the JVM has assertions enabled. Otherwise a null provider is stored
   * anyway and fails later, with a NullPointerException at its get() call.
   */
  public DataProvider_MembersInjector(
      Provider<VKDataProviderAccess> vkDataProviderAccessProvider, Provider<IDBSyncWriter> dbSyncWriterProvider, Provider<IDBDataProviderAccess> dbDataProviderAccessProvider, Provider<ISharedPrefs> sharedPrefsProvider) {  
    assert vkDataProviderAccessProvider != null;
    this.vkDataProviderAccessProvider = vkDataProviderAccessProvider;
    assert dbSyncWriterProvider != null;
    this.dbSyncWriterProvider = dbSyncWriterProvider;
    assert dbDataProviderAccessProvider != null;
    this.dbDataProviderAccessProvider = dbDataProviderAccessProvider;
    assert sharedPrefsProvider != null;
    this.sharedPrefsProvider = sharedPrefsProvider;
  }

  public static MembersInjector<DataProvider> create(
      Provider<VKDataProviderAccess> vkDataProviderAccessProvider, Provider<IDBSyncWriter> dbSyncWriterProvider, Provider<IDBDataProviderAccess> dbDataProviderAccessProvider, Provider<ISharedPrefs> sharedPrefsProvider) {  
      return new DataProvider_MembersInjector(vkDataProviderAccessProvider, dbSyncWriterProvider, dbDataProviderAccessProvider, sharedPrefsProvider);
  }

  @Override
  public void injectMembers(DataProvider instance) {
    // Checking first gives a clear message, instead of a bare NullPointerException on the first
    // field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // These direct writes need the DataProvider fields to be non-private and reachable from this
    // package. The fields are filled in declaration order.
    instance.vkDataProviderAccess = vkDataProviderAccessProvider.get();
    instance.dbSyncWriter = dbSyncWriterProvider.get();
    instance.dbDataProviderAccess = dbDataProviderAccessProvider.get();
    instance.sharedPrefs = sharedPrefsProvider.get();
  }

  /**
   * Unlike injectMembers, these static setters do not check instance for null, so a null instance
   * throws on the field write.
   */
  public static void injectVkDataProviderAccess(DataProvider instance, Provider<VKDataProviderAccess> vkDataProviderAccessProvider) {
    instance.vkDataProviderAccess = vkDataProviderAccessProvider.get();
  }

  public static void injectDbSyncWriter(DataProvider instance, Provider<IDBSyncWriter> dbSyncWriterProvider) {
    instance.dbSyncWriter = dbSyncWriterProvider.get();
  }

  public static void injectDbDataProviderAccess(DataProvider instance, Provider<IDBDataProviderAccess> dbDataProviderAccessProvider) {
    instance.dbDataProviderAccess = dbDataProviderAccessProvider.get();
  }

  public static void injectSharedPrefs(DataProvider instance, Provider<ISharedPrefs> sharedPrefsProvider) {
    instance.sharedPrefs = sharedPrefsProvider.get();
  }
}
