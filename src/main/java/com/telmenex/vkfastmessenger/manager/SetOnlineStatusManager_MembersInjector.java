package com.telmenex.vkfastmessenger.manager;

import com.telmenex.vkfastmessenger.data.IDataProviderPresentable;
import com.telmenex.vkfastmessenger.mediator.IMediator;
import com.telmenex.vkfastmessenger.sharedprefs.ISharedPrefsInvisibleMode;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Членская инъекция (member injector) для класса {@link SetOnlineStatusManager}.
 * Для использования injectMembers() напрямую, используйте соответствующий конструктор
 * для создания экземпляра: {@link #create(Provider, Provider, Provider)}.
 *
 * <p>На основе {@code @javax.inject.Inject}-аннотированные полей, код
 * был сгенерирован для следующих типов:
 * <ul>
 * <li>{@link SetOnlineStatusManager#dataProviderPresentable}</li>
 * <li>{@link SetOnlineStatusManager#mediator}</li>
 * <li>{@link SetOnlineStatusManager#sharedPrefsReadOnly}</li>
 * </ul>
 *
 */
public final class SetOnlineStatusManager_MembersInjector implements MembersInjector<SetOnlineStatusManager> {
  /**
   * One provider per injected field. get() is called on each injection, not once here.
   */
  private final Provider<IDataProviderPresentable> dataProviderPresentableProvider;
  private final Provider<IMediator> mediatorProvider;
  private final Provider<ISharedPrefsInvisibleMode> sharedPrefsReadOnlyProvider;

  public SetOnlineStatusManager_MembersInjector(
      Provider<IDataProviderPresentable> dataProviderPresentableProvider,
      Provider<IMediator> mediatorProvider,
      Provider<ISharedPrefsInvisibleMode> sharedPrefsReadOnlyProvider) {  
    // Assertions run only with -ea. Without them a null provider is stored and fails at injection
    // time.
    assert dataProviderPresentableProvider != null;
    this.dataProviderPresentableProvider = dataProviderPresentableProvider;  
    assert mediatorProvider != null;
    this.mediatorProvider = mediatorProvider;  
    assert sharedPrefsReadOnlyProvider != null;
    this.sharedPrefsReadOnlyProvider = sharedPrefsReadOnlyProvider;
  }

  /**
   * Same as the constructor. Argument order must match the field order: data provider, mediator,
   * prefs.
   */
  public static MembersInjector<SetOnlineStatusManager> create(
      Provider<IDataProviderPresentable> dataProviderPresentableProvider,
      Provider<IMediator> mediatorProvider,
      Provider<ISharedPrefsInvisibleMode> sharedPrefsReadOnlyProvider) {  
      return new SetOnlineStatusManager_MembersInjector(dataProviderPresentableProvider, mediatorProvider, sharedPrefsReadOnlyProvider);
  }

  @Override
  public void injectMembers(SetOnlineStatusManager instance) {  
    // A null instance gets an explicit message rather than an NPE on the first assignment.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Assigns package-private fields directly. They must stay non-private and non-final for this
    // to compile.
    instance.dataProviderPresentable = dataProviderPresentableProvider.get();
    instance.mediator = mediatorProvider.get();
    instance.sharedPrefsReadOnly = sharedPrefsReadOnlyProvider.get();
  }

  /**
   * Статический метод для внедрения нужной членской переменной (member) (только когда вам этого нужно).
   * Будет гарантировано, что объект {@code target.dataProviderPresentable} будет внедрен
   * используя указанный {@code dataProviderPresentableProvider}.
   */    
  public static void injectDataProviderPresentable(
          SetOnlineStatusManager instance, Provider<IDataProviderPresentable> dataProviderPresentableProvider) {
    // Replaces only dataProviderPresentable. Other fields keep their values.
    instance.dataProviderPresentable = dataProviderPresentableProvider.get();
  }

  /**
   * Статический метод для внедрения нужной членской переменной (member) (только когда вам этого нужно).
   * Будет гарантировано, что объект {@code target.mediator} будет внедрен
   * используя указанный {@code mediatorProvider}.
   */    
  public static void injectMediator(
          SetOnlineStatusManager instance, Provider<IMediator> mediatorProvider) {
    // Replaces only mediator. The instance is not null-checked.
    instance.mediator = mediatorProvider.get();
  }

  /**
   * Статический метод для внедрения нужной членской переменной (member) (только когда вам этого нужно).
   * Будет гарантировано, что объект {@code target.sharedPrefsReadOnly} будет внедрен
   * используя указанный {@code sharedPrefsReadOnlyProvider}.
   */    
  public static void injectSharedPrefsReadOnly(
          SetOnlineStatusManager instance, Provider<ISharedPrefsInvisibleMode> sharedPrefsReadOnlyProvider) {
    // Replaces only sharedPrefsReadOnly, calling get() once per call.
    instance.sharedPrefsReadOnly = sharedPrefsReadOnlyProvider.get();
  }
}
