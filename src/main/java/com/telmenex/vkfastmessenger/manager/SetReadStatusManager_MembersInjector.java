/*
 * Fills the three injected fields of a SetReadStatusManager from Dagger providers. The
 * constructor, or create, stores one provider per field. injectMembers then calls get() on each
 * provider and assigns the result, so each injection takes whatever instance that provider yields
 * at that moment. The static inject methods each set a single field from a given provider and skip
 * the null check on the instance.
 */
package com.telmenex.vkfastmessenger.manager;

import com.telmenex.vkfastmessenger.data.IDataProviderPresentable;
import com.telmenex.vkfastmessenger.mediator.IMediator;
import com.telmenex.vkfastmessenger.sharedprefs.ISharedPrefsInvisibleMode;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SetReadStatusManager_MembersInjector implements MembersInjector<SetReadStatusManager> {
  private final Provider<IDataProviderPresentable> dataProviderPresentableProvider;
  private final Provider<IMediator> mediatorProvider;
  /**
   * Provider for the field named sharedPrefsReadOnly, which has the type
   * ISharedPrefsInvisibleMode.
   */
  private final Provider<ISharedPrefsInvisibleMode> sharedPrefsReadOnlyProvider;

  public SetReadStatusManager_MembersInjector(
      Provider<IDataProviderPresentable> dataProviderPresentableProvider,
      Provider<IMediator> mediatorProvider,
      Provider<ISharedPrefsInvisibleMode> sharedPrefsReadOnlyProvider) {
    // Asserts only run when JVM assertions are enabled; otherwise a null provider is stored and
    // fails with a NullPointerException at its first get() call.
    assert dataProviderPresentableProvider != null;
    this.dataProviderPresentableProvider = dataProviderPresentableProvider;
    assert mediatorProvider != null;
    this.mediatorProvider = mediatorProvider;
    assert sharedPrefsReadOnlyProvider != null;
    this.sharedPrefsReadOnlyProvider = sharedPrefsReadOnlyProvider;
  }

  public static MembersInjector<SetReadStatusManager> create(
      Provider<IDataProviderPresentable> dataProviderPresentableProvider,
      Provider<IMediator> mediatorProvider,
      Provider<ISharedPrefsInvisibleMode> sharedPrefsReadOnlyProvider) {
    return new SetReadStatusManager_MembersInjector(
        dataProviderPresentableProvider, mediatorProvider, sharedPrefsReadOnlyProvider);
  }

  @Override
  public void injectMembers(SetReadStatusManager instance) {
    // Rejects a null target before any provider is asked for an instance, so no get() call is made
    // for it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.dataProviderPresentable = dataProviderPresentableProvider.get();
    instance.mediator = mediatorProvider.get();
    instance.sharedPrefsReadOnly = sharedPrefsReadOnlyProvider.get();
  }

  /**
   * No null check here: a null instance throws a NullPointerException on assignment, after get()
   * has already been called once.
   */
  public static void injectDataProviderPresentable(SetReadStatusManager instance,
      Provider<IDataProviderPresentable> dataProviderPresentableProvider) {
    instance.dataProviderPresentable = dataProviderPresentableProvider.get();
  }

  public static void injectMediator(SetReadStatusManager instance,
      Provider<IMediator> mediatorProvider) {
    instance.mediator = mediatorProvider.get();
  }

  public static void injectSharedPrefsReadOnly(SetReadStatusManager instance,
      Provider<ISharedPrefsInvisibleMode> sharedPrefsReadOnlyProvider) {
    instance.sharedPrefsReadOnly = sharedPrefsReadOnlyProvider.get();
  }
}
