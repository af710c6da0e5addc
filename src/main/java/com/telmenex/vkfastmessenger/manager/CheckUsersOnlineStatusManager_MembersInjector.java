package com.telmenex.vkfastmessenger.manager;

import com.telmenex.vkfastmessenger.data.IDataProviderPresentable;
import com.telmenex.vkfastmessenger.mediator.IMediator;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Членская инъекция (member injector) для класса {@link CheckUsersOnlineStatusManager}.
 * Для использования injectMembers() напрямую, используйте соответствующий конструктор
 * для создания экземпляра: {@link #create(Provider, Provider)}.
 *
 * <p>На основе {@code @javax.inject.Inject}-аннотированные полей, код
 * был сгенерирован для следующих типов:
 * <ul>
 * <li>{@link CheckUsersOnlineStatusManager#dataProvider}</li>
 * <li>{@link CheckUsersOnlineStatusManager#mediator}</li>
 * </ul>
 *
 */
public final class CheckUsersOnlineStatusManager_MembersInjector implements MembersInjector<CheckUsersOnlineStatusManager> {
  /**
   * Held as providers; each injectMembers call fetches fresh values through get().
   */
  private final Provider<IDataProviderPresentable> dataProviderProvider;
  private final Provider<IMediator> mediatorProvider;

  public CheckUsersOnlineStatusManager_MembersInjector(
      Provider<IDataProviderPresentable> dataProviderProvider,
      Provider<IMediator> mediatorProvider) {  
    // Assertion only, active with -ea. Otherwise a null provider surfaces as NullPointerException
    // when injecting.
    assert dataProviderProvider != null;
    this.dataProviderProvider = dataProviderProvider;  
    assert mediatorProvider != null;
    this.mediatorProvider = mediatorProvider;
  }

  public static MembersInjector<CheckUsersOnlineStatusManager> create(
      Provider<IDataProviderPresentable> dataProviderProvider,
      Provider<IMediator> mediatorProvider) {  
      return new CheckUsersOnlineStatusManager_MembersInjector(dataProviderProvider, mediatorProvider);
  }

  @Override
  public void injectMembers(CheckUsersOnlineStatusManager instance) {  
    // A null instance gets an explicit NullPointerException with a message.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Direct assignment relies on the fields being package-private in the same package. The order
    // matches the field list above.
    instance.dataProvider = dataProviderProvider.get();
    instance.mediator = mediatorProvider.get();
  }

  /**
   * Статический метод для внедрения нужной членской переменной (member) (только когда вам этого нужно).
   * Будет гарантировано, что объект {@code target.dataProvider} будет внедрен
   * используя указанный {@code dataProviderProvider}.
   */    
  public static void injectDataProvider(
          CheckUsersOnlineStatusManager instance, Provider<IDataProviderPresentable> dataProviderProvider) {
    // Sets only dataProvider. No null check on instance or provider.
    instance.dataProvider = dataProviderProvider.get();
  }

  /**
   * Статический метод для внедрения нужной членской переменной (member) (только когда вам этого нужно).
   * Будет гарантировано, что объект {@code target.mediator} будет внедрен
   * используя указанный {@code mediatorProvider}.
   */    
  public static void injectMediator(
          CheckUsersOnlineStatusManager instance, Provider<IMediator> mediatorProvider) {
    // Sets only mediator. A null instance throws NullPointerException.
    instance.mediator = mediatorProvider.get();
  }
}
