package com.telmenex.vkfastmessenger.manager;

import com.telmenex.vkfastmessenger.data.IDataProviderPresentable;
import com.telmenex.vkfastmessenger.mediator.IMediator;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Членская инъекция (member injector) для класса {@link CheckReadStatusManager}.
 * Для использования injectMembers() напрямую, используйте соответствующий конструктор
 * для создания экземпляра: {@link #create(Provider, Provider)}.
 *
 * <p>На основе {@code @javax.inject.Inject}-аннотированные полей, код
 * был сгенерирован для следующих типов:
 * <ul>
 * <li>{@link CheckReadStatusManager#dataProviderPresentable}</li>
 * <li>{@link CheckReadStatusManager#mediator}</li>
 * </ul>
 *
 */
public final class CheckReadStatusManager_MembersInjector implements MembersInjector<CheckReadStatusManager> {
  /**
   * Providers are kept, not instances. Each injection calls get() again.
   */
  private final Provider<IDataProviderPresentable> dataProviderPresentableProvider;
  private final Provider<IMediator> mediatorProvider;

  public CheckReadStatusManager_MembersInjector(
      Provider<IDataProviderPresentable> dataProviderPresentableProvider,
      Provider<IMediator> mediatorProvider) {  
    // These are Java assertions, checked only with -ea. Without it, a null provider fails later in
    // injectMembers.
    assert dataProviderPresentableProvider != null;
    this.dataProviderPresentableProvider = dataProviderPresentableProvider;  
    assert mediatorProvider != null;
    this.mediatorProvider = mediatorProvider;
  }

  public static MembersInjector<CheckReadStatusManager> create(
      Provider<IDataProviderPresentable> dataProviderPresentableProvider,
      Provider<IMediator> mediatorProvider) {  
      return new CheckReadStatusManager_MembersInjector(dataProviderPresentableProvider, mediatorProvider);
  }

  @Override
  public void injectMembers(CheckReadStatusManager instance) {  
    // Fails fast with a clear message instead of an NPE on the first field.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The fields are package-private so this class, in the same package, can assign them. Making
    // them private breaks this.
    instance.dataProviderPresentable = dataProviderPresentableProvider.get();
    instance.mediator = mediatorProvider.get();
  }

  /**
   * Статический метод для внедрения нужной членской переменной (member) (только когда вам этого нужно).
   * Будет гарантировано, что объект {@code target.dataProviderPresentable} будет внедрен
   * используя указанный {@code dataProviderPresentableProvider}.
   */    
  public static void injectDataProviderPresentable(
          CheckReadStatusManager instance, Provider<IDataProviderPresentable> dataProviderPresentableProvider) {
    // Sets only this field. instance is not null-checked here.
    instance.dataProviderPresentable = dataProviderPresentableProvider.get();
  }

  /**
   * Статический метод для внедрения нужной членской переменной (member) (только когда вам этого нужно).
   * Будет гарантировано, что объект {@code target.mediator} будет внедрен
   * используя указанный {@code mediatorProvider}.
   */    
  public static void injectMediator(
          CheckReadStatusManager instance, Provider<IMediator> mediatorProvider) {
    instance.mediator = mediatorProvider.get();
  }
}
