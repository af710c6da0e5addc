/*
 * Builds an object graph for the messenger app and fills the injectable members of its
 * application, presenters, managers, services, activities and helpers. Builder supplies one
 * DaggerModules instance, creating a default if none was set, and the private constructor runs
 * initialize. initialize wraps each module method in a ScopedProvider so that each binding is
 * created once per component and then reused. It then builds one MembersInjector per target type
 * from those shared providers, so a DataProvider, a presenter and a service injected from the same
 * component receive the same mediator and data-provider objects. Each inject overload hands its
 * argument to the matching injector, and every field is set during construction and never
 * reassigned.
 */
package com.telmenex.vkfastmessenger.di;

import com.telmenex.vkfastmessenger.MApplication;
import com.telmenex.vkfastmessenger.MApplication_MembersInjector;
import com.telmenex.vkfastmessenger.data.DataProvider;
import com.telmenex.vkfastmessenger.data.DataProvider_MembersInjector;
import com.telmenex.vkfastmessenger.data.IDataProviderPresentable;
import com.telmenex.vkfastmessenger.data.UsersManager;
import com.telmenex.vkfastmessenger.data.UsersManager_MembersInjector;
import com.telmenex.vkfastmessenger.data.db.IDBDataProviderAccess;
import com.telmenex.vkfastmessenger.data.db.IDBSyncWriter;
import com.telmenex.vkfastmessenger.data.vk.VKApiMessagesExtension;
import com.telmenex.vkfastmessenger.data.vk.VKApiMessagesExtension_MembersInjector;
import com.telmenex.vkfastmessenger.data.vk.VKDataProviderAccess;
import com.telmenex.vkfastmessenger.manager.CheckReadStatusManager;
import com.telmenex.vkfastmessenger.manager.CheckReadStatusManager_MembersInjector;
import com.telmenex.vkfastmessenger.manager.CheckUsersOnlineStatusManager;
import com.telmenex.vkfastmessenger.manager.CheckUsersOnlineStatusManager_MembersInjector;
import com.telmenex.vkfastmessenger.manager.IStatusManager;
import com.telmenex.vkfastmessenger.manager.SetOnlineStatusManager;
import com.telmenex.vkfastmessenger.manager.SetOnlineStatusManager_MembersInjector;
import com.telmenex.vkfastmessenger.manager.SetReadStatusManager;
import com.telmenex.vkfastmessenger.manager.SetReadStatusManager_MembersInjector;
import com.telmenex.vkfastmessenger.manager.startnotification.StartNotificationManager;
import com.telmenex.vkfastmessenger.manager.startnotification.StartNotificationManager_MembersInjector;
import com.telmenex.vkfastmessenger.mediator.IMediator;
import com.telmenex.vkfastmessenger.presenter.dialog.DialogPresenter;
import com.telmenex.vkfastmessenger.presenter.dialog.DialogPresenter_MembersInjector;
import com.telmenex.vkfastmessenger.presenter.friends.FriendsPresenter;
import com.telmenex.vkfastmessenger.presenter.friends.FriendsPresenter_MembersInjector;
import com.telmenex.vkfastmessenger.presenter.main.MainPresenter;
import com.telmenex.vkfastmessenger.presenter.main.MainPresenter_MembersInjector;
import com.telmenex.vkfastmessenger.presenter.users.UsersPresenter;
import com.telmenex.vkfastmessenger.presenter.users.UsersPresenter_MembersInjector;
import com.telmenex.vkfastmessenger.service.INewMessageNotificationManager;
import com.telmenex.vkfastmessenger.service.NewMessageNotificationManager;
import com.telmenex.vkfastmessenger.service.NewMessageNotificationManager_MembersInjector;
import com.telmenex.vkfastmessenger.service.checknewmessage.CheckNewMessageService;
import com.telmenex.vkfastmessenger.service.checknewmessage.CheckNewMessageService_MembersInjector;
import com.telmenex.vkfastmessenger.service.checknewmessage.CheckNewMessageTimeManager;
import com.telmenex.vkfastmessenger.service.checknewmessage.CheckNewMessageTimeManager_MembersInjector;
import com.telmenex.vkfastmessenger.service.checknewmessage.ICheckNewMessageTimeManager;
import com.telmenex.vkfastmessenger.service.gcm.MyGcmListenerService;
import com.telmenex.vkfastmessenger.service.gcm.MyGcmListenerService_MembersInjector;
import com.telmenex.vkfastmessenger.sharedprefs.ISharedPrefs;
import com.telmenex.vkfastmessenger.sharedprefs.ISharedPrefsForBackground;
import com.telmenex.vkfastmessenger.sharedprefs.ISharedPrefsForStartNotificationManager;
import com.telmenex.vkfastmessenger.sharedprefs.ISharedPrefsInitDispose;
import com.telmenex.vkfastmessenger.sharedprefs.ISharedPrefsInvisibleMode;
import com.telmenex.vkfastmessenger.sharedprefs.ISharedPrefsNewMessageNotificationManager;
import com.telmenex.vkfastmessenger.utils.BackgroundImageViewApplier;
import com.telmenex.vkfastmessenger.utils.BackgroundImageViewApplier_MembersInjector;
import com.telmenex.vkfastmessenger.view.ImageViewerActivity;
import com.telmenex.vkfastmessenger.view.ImageViewerActivity$ImageViewerPresenter_MembersInjector;
import com.telmenex.vkfastmessenger.view.dialog.forward.ForwardDialog;
import com.telmenex.vkfastmessenger.view.dialog.forward.ForwardDialog_MembersInjector;
import com.telmenex.vkfastmessenger.view.main.MainActivity;
import com.telmenex.vkfastmessenger.view.main.MainActivity_MembersInjector;
import com.telmenex.vkfastmessenger.view.settings.BackgroundActivity;
import com.telmenex.vkfastmessenger.view.settings.BackgroundActivity$BackgroundPresenter_MembersInjector;
import com.telmenex.vkfastmessenger.view.settings.BackgroundActivity_MembersInjector;
import com.telmenex.vkfastmessenger.view.settings.SettingsActivity;
import com.telmenex.vkfastmessenger.view.settings.SettingsActivity$SettingsPresenter_MembersInjector;
import com.telmenex.vkfastmessenger.view.settings.SettingsActivity_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.Preconditions;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

/**
 * Instances come only from Builder.build, reached through builder() or create(). Every field below
 * is written once during construction, and the inject overloads only read them afterwards.
 */
public final class DaggerDaggerComponents implements DaggerComponents {
  /**
   * Cached mediator handed to many presenters, managers and services below. Because it is one
   * ScopedProvider, every injector holding it supplies the same object.
   */
  private Provider<IMediator> providesIMediatorProvider;

  /**
   * Cached data-provider facade, injected into MApplication and into most presenters, managers and
   * services, so all of them work with one object.
   */
  private Provider<IDataProviderPresentable> providesDataProviderPresentableProvider;

  /**
   * Each MembersInjector field keeps references to the providers it was created with, not to
   * resolved instances, so nothing is built until an inject call asks for it.
   */
  private MembersInjector<MApplication> mApplicationMembersInjector;

  private Provider<VKDataProviderAccess> providesVKDataProviderAccessProvider;

  private Provider<IDBSyncWriter> providesDBSyncWriterProvider;

  private Provider<IDBDataProviderAccess> providesDBDataProviderAccessProvider;

  /**
   * General preferences object, received by DataProvider and SettingsActivity. The other
   * preference interfaces below come from their own module methods and are cached separately from
   * this one.
   */
  private Provider<ISharedPrefs> providesSharedPrefsProvider;

  private MembersInjector<DataProvider> dataProviderMembersInjector;

  private MembersInjector<UsersManager> usersManagerMembersInjector;

  /**
   * Four fields share the type Provider<IStatusManager> and differ only by the module method
   * behind them. The compiler cannot catch one being passed in place of another, so the right
   * field must be chosen by name.
   */
  private Provider<IStatusManager> provideCheckReadStatusManagerProvider;

  private Provider<IStatusManager> provideSetOnlineStatusManagerProvider;

  private Provider<IStatusManager> provideCheckUsersOnlineStatusManagerProvider;

  private MembersInjector<MainPresenter> mainPresenterMembersInjector;

  private Provider<IStatusManager> provideSetReadStatusManagerProvider;

  private MembersInjector<DialogPresenter> dialogPresenterMembersInjector;

  private MembersInjector<VKApiMessagesExtension> vKApiMessagesExtensionMembersInjector;

  private Provider<ICheckNewMessageTimeManager> provideCheckNewMessageTimeManagerProvider;

  private Provider<INewMessageNotificationManager> provideNewMessageNotificationManagerProvider;

  private MembersInjector<CheckNewMessageService> checkNewMessageServiceMembersInjector;

  private MembersInjector<FriendsPresenter> friendsPresenterMembersInjector;

  private MembersInjector<UsersPresenter> usersPresenterMembersInjector;

  private MembersInjector<CheckNewMessageTimeManager> checkNewMessageTimeManagerMembersInjector;

  private MembersInjector<CheckReadStatusManager> checkReadStatusManagerMembersInjector;

  /**
   * Holds the ISharedPrefsInvisibleMode binding. Only the set-read and set-online status injectors
   * take it.
   */
  private Provider<ISharedPrefsInvisibleMode> providesSharedPrefsReadOnlyProvider;

  private MembersInjector<SetReadStatusManager> setReadStatusManagerMembersInjector;

  private MembersInjector<SetOnlineStatusManager> setOnlineStatusManagerMembersInjector;

  private MembersInjector<ForwardDialog> forwardDialogMembersInjector;

  private MembersInjector<MyGcmListenerService> myGcmListenerServiceMembersInjector;

  private MembersInjector<SettingsActivity> settingsActivityMembersInjector;

  private Provider<ISharedPrefsNewMessageNotificationManager>
      providesSharedPrefsNewMessageNotificationManagerProvider;

  private MembersInjector<NewMessageNotificationManager>
      newMessageNotificationManagerMembersInjector;

  private MembersInjector<CheckUsersOnlineStatusManager> checkUsersOnlineStatusManagerMembersInjector;

  private MembersInjector<SettingsActivity.SettingsPresenter> settingsPresenterMembersInjector;

  private MembersInjector<ImageViewerActivity.ImageViewerPresenter> imageViewerPresenterMembersInjector;

  private Provider<ISharedPrefsForStartNotificationManager>
      providesSharedPrefsForStartNotificationManagerProvider;

  private MembersInjector<StartNotificationManager> startNotificationManagerMembersInjector;

  /**
   * Shared by BackgroundActivity and BackgroundImageViewApplier, so both see the same cached
   * background-preferences object.
   */
  private Provider<ISharedPrefsForBackground> providesSharedPrefsForBackgroundProvider;

  private MembersInjector<BackgroundActivity> backgroundActivityMembersInjector;

  private MembersInjector<BackgroundActivity.BackgroundPresenter> backgroundPresenterMembersInjector;

  /**
   * Only MainActivity is given this preferences interface.
   */
  private Provider<ISharedPrefsInitDispose> providesSharedPrefsInitDisposeProvider;

  private MembersInjector<MainActivity> mainActivityMembersInjector;

  private MembersInjector<BackgroundImageViewApplier> backgroundImageViewApplierMembersInjector;

  /**
   * Private, so the builder is the only way in. The assert runs only when assertions are enabled,
   * and Builder.build always passes itself, so it does not fail on the normal path.
   */
  private DaggerDaggerComponents(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  /**
   * Returns a fresh Builder on which a module may be set before build.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Same as builder().build() with no module set, so build falls back to a default DaggerModules.
   */
  public static DaggerComponents create() {
    return builder().build();
  }

  /**
   * Order matters here: each injector's create call captures the provider objects it is given at
   * that moment. A provider field must therefore be assigned above any injector that uses it, or
   * that injector would hold a null reference instead of a provider. For example,
   * providesIMediatorProvider is declared first but assigned only just before MainPresenter's
   * injector, the first one that needs it.
   */
  private void initialize(final Builder builder) {

    // ScopedProvider runs the wrapped module method at most once, on the first get(), and returns
    // the cached result on later calls. Every binding in this method is wrapped the same way.
    this.providesDataProviderPresentableProvider =
        ScopedProvider.create(
            DaggerModules_ProvidesDataProviderPresentableFactory.create(builder.daggerModules));

    // MApplication needs only the data-provider facade.
    this.mApplicationMembersInjector =
        MApplication_MembersInjector.create(providesDataProviderPresentableProvider);

    this.providesVKDataProviderAccessProvider =
        ScopedProvider.create(
            DaggerModules_ProvidesVKDataProviderAccessFactory.create(builder.daggerModules));

    this.providesDBSyncWriterProvider =
        ScopedProvider.create(
            DaggerModules_ProvidesDBSyncWriterFactory.create(builder.daggerModules));

    this.providesDBDataProviderAccessProvider =
        ScopedProvider.create(
            DaggerModules_ProvidesDBDataProviderAccessFactory.create(builder.daggerModules));

    this.providesSharedPrefsProvider =
        ScopedProvider.create(DaggerModules_ProvidesSharedPrefsFactory.create(builder.daggerModules));

    // Arguments are positional and must follow the parameter order of
    // DataProvider_MembersInjector.create. The VK access, sync writer and DB access providers are
    // the same objects later passed to UsersManager's injector.
    this.dataProviderMembersInjector =
        DataProvider_MembersInjector.create(
            providesVKDataProviderAccessProvider,
            providesDBSyncWriterProvider,
            providesDBDataProviderAccessProvider,
            providesSharedPrefsProvider);

    // Takes the same three data-source providers as DataProvider but not preferences, so both
    // objects end up with identical cached VK and database accessors.
    this.usersManagerMembersInjector =
        UsersManager_MembersInjector.create(
            providesVKDataProviderAccessProvider,
            providesDBSyncWriterProvider,
            providesDBDataProviderAccessProvider);

    this.providesIMediatorProvider =
        ScopedProvider.create(DaggerModules_ProvidesIMediatorFactory.create(builder.daggerModules));

    // First of the four IStatusManager bindings. The check-read manager goes to both MainPresenter
    // and DialogPresenter.
    this.provideCheckReadStatusManagerProvider =
        ScopedProvider.create(
            DaggerModules_ProvideCheckReadStatusManagerFactory.create(builder.daggerModules));

    this.provideSetOnlineStatusManagerProvider =
        ScopedProvider.create(
            DaggerModules_ProvideSetOnlineStatusManagerFactory.create(builder.daggerModules));

    this.provideCheckUsersOnlineStatusManagerProvider =
        ScopedProvider.create(
            DaggerModules_ProvideCheckUsersOnlineStatusManagerFactory.create(builder.daggerModules));

    // MainPresenter gets the check-read, set-online and check-users-online managers, while
    // DialogPresenter below gets set-read in place of set-online. Swapping two IStatusManager
    // providers here would still compile but would inject the wrong manager.
    this.mainPresenterMembersInjector =
        MainPresenter_MembersInjector.create(
            providesIMediatorProvider,
            providesDataProviderPresentableProvider,
            provideCheckReadStatusManagerProvider,
            provideSetOnlineStatusManagerProvider,
            provideCheckUsersOnlineStatusManagerProvider);

    // Assigned here, after MainPresenter's injector, because DialogPresenter is the first to use
    // it.
    this.provideSetReadStatusManagerProvider =
        ScopedProvider.create(
            DaggerModules_ProvideSetReadStatusManagerFactory.create(builder.daggerModules));

    // The mediator and data-provider are passed in the same first two positions as for
    // MainPresenter, so both presenters share those cached instances.
    this.dialogPresenterMembersInjector =
        DialogPresenter_MembersInjector.create(
            providesIMediatorProvider,
            providesDataProviderPresentableProvider,
            provideCheckReadStatusManagerProvider,
            provideSetReadStatusManagerProvider,
            provideCheckUsersOnlineStatusManagerProvider);

    this.vKApiMessagesExtensionMembersInjector =
        VKApiMessagesExtension_MembersInjector.create(providesDataProviderPresentableProvider);

    // The time-manager and notification-manager providers are shared by CheckNewMessageService and
    // MyGcmListenerService, so both message paths use one time manager and one notification
    // manager.
    this.provideCheckNewMessageTimeManagerProvider =
        ScopedProvider.create(
            DaggerModules_ProvideCheckNewMessageTimeManagerFactory.create(builder.daggerModules));

    this.provideNewMessageNotificationManagerProvider =
        ScopedProvider.create(
            DaggerModules_ProvideNewMessageNotificationManagerFactory.create(builder.daggerModules));

    // Here the data provider comes first and the mediator second, the reverse of the presenters,
    // matching this injector's own parameter order.
    this.checkNewMessageServiceMembersInjector =
        CheckNewMessageService_MembersInjector.create(
            providesDataProviderPresentableProvider,
            providesIMediatorProvider,
            provideCheckNewMessageTimeManagerProvider,
            provideNewMessageNotificationManagerProvider);

    this.friendsPresenterMembersInjector =
        FriendsPresenter_MembersInjector.create(
            providesIMediatorProvider,
            providesDataProviderPresentableProvider,
            provideCheckUsersOnlineStatusManagerProvider);

    this.usersPresenterMembersInjector =
        UsersPresenter_MembersInjector.create(
            providesIMediatorProvider, providesDataProviderPresentableProvider);

    this.checkNewMessageTimeManagerMembersInjector =
        CheckNewMessageTimeManager_MembersInjector.create(providesIMediatorProvider);

    this.checkReadStatusManagerMembersInjector =
        CheckReadStatusManager_MembersInjector.create(
            providesDataProviderPresentableProvider, providesIMediatorProvider);

    // Created just before its first user, the set-read status manager's injector.
    this.providesSharedPrefsReadOnlyProvider =
        ScopedProvider.create(
            DaggerModules_ProvidesSharedPrefsReadOnlyFactory.create(builder.daggerModules));

    this.setReadStatusManagerMembersInjector =
        SetReadStatusManager_MembersInjector.create(
            providesDataProviderPresentableProvider,
            providesIMediatorProvider,
            providesSharedPrefsReadOnlyProvider);

    this.setOnlineStatusManagerMembersInjector =
        SetOnlineStatusManager_MembersInjector.create(
            providesDataProviderPresentableProvider,
            providesIMediatorProvider,
            providesSharedPrefsReadOnlyProvider);

    this.forwardDialogMembersInjector =
        ForwardDialog_MembersInjector.create(providesDataProviderPresentableProvider);

    // Takes the same four bindings as CheckNewMessageService, but with the notification manager
    // placed before the time manager.
    this.myGcmListenerServiceMembersInjector =
        MyGcmListenerService_MembersInjector.create(
            providesDataProviderPresentableProvider,
            providesIMediatorProvider,
            provideNewMessageNotificationManagerProvider,
            provideCheckNewMessageTimeManagerProvider);

    // SettingsActivity takes the general preferences, while its nested SettingsPresenter below
    // takes only the mediator.
    this.settingsActivityMembersInjector =
        SettingsActivity_MembersInjector.create(providesSharedPrefsProvider);

    // Created just before NewMessageNotificationManager's injector, which is its only user.
    this.providesSharedPrefsNewMessageNotificationManagerProvider =
        ScopedProvider.create(
            DaggerModules_ProvidesSharedPrefsNewMessageNotificationManagerFactory.create(
                builder.daggerModules));

    this.newMessageNotificationManagerMembersInjector =
        NewMessageNotificationManager_MembersInjector.create(
            providesSharedPrefsNewMessageNotificationManagerProvider,
            providesIMediatorProvider,
            providesDataProviderPresentableProvider);

    this.checkUsersOnlineStatusManagerMembersInjector =
        CheckUsersOnlineStatusManager_MembersInjector.create(
            providesDataProviderPresentableProvider, providesIMediatorProvider);

    this.settingsPresenterMembersInjector =
        SettingsActivity$SettingsPresenter_MembersInjector.create(providesIMediatorProvider);

    this.imageViewerPresenterMembersInjector =
        ImageViewerActivity$ImageViewerPresenter_MembersInjector.create(providesIMediatorProvider);

    // Used only by StartNotificationManager.
    this.providesSharedPrefsForStartNotificationManagerProvider =
        ScopedProvider.create(
            DaggerModules_ProvidesSharedPrefsForStartNotificationManagerFactory.create(
                builder.daggerModules));

    this.startNotificationManagerMembersInjector =
        StartNotificationManager_MembersInjector.create(
            providesSharedPrefsForStartNotificationManagerProvider);

    this.providesSharedPrefsForBackgroundProvider =
        ScopedProvider.create(
            DaggerModules_ProvidesSharedPrefsForBackgroundFactory.create(builder.daggerModules));

    // BackgroundActivity and its nested presenter get different dependencies: the activity reads
    // background preferences and the presenter only the mediator.
    this.backgroundActivityMembersInjector =
        BackgroundActivity_MembersInjector.create(providesSharedPrefsForBackgroundProvider);

    this.backgroundPresenterMembersInjector =
        BackgroundActivity$BackgroundPresenter_MembersInjector.create(providesIMediatorProvider);

    this.providesSharedPrefsInitDisposeProvider =
        ScopedProvider.create(
            DaggerModules_ProvidesSharedPrefsInitDisposeFactory.create(builder.daggerModules));

    this.mainActivityMembersInjector =
        MainActivity_MembersInjector.create(providesSharedPrefsInitDisposeProvider);

    // Reuses the background-preferences provider created for BackgroundActivity, so no second
    // instance is built.
    this.backgroundImageViewApplierMembersInjector =
        BackgroundImageViewApplier_MembersInjector.create(providesSharedPrefsForBackgroundProvider);
  }

  /**
   * Each overload delegates to the injector for its exact parameter type. Java chooses the
   * overload at compile time, so an object passed through a reference of another listed type is
   * filled according to that type.
   */
  @Override
  public void inject(MApplication application) {
    mApplicationMembersInjector.injectMembers(application);
  }

  @Override
  public void inject(DataProvider dataProvider) {
    dataProviderMembersInjector.injectMembers(dataProvider);
  }

  @Override
  public void inject(UsersManager usersManager) {
    usersManagerMembersInjector.injectMembers(usersManager);
  }

  @Override
  public void inject(MainPresenter mainPresenter) {
    mainPresenterMembersInjector.injectMembers(mainPresenter);
  }

  @Override
  public void inject(DialogPresenter dialogPresenter) {
    dialogPresenterMembersInjector.injectMembers(dialogPresenter);
  }

  @Override
  public void inject(VKApiMessagesExtension vKApiMessagesExtension) {
    vKApiMessagesExtensionMembersInjector.injectMembers(vKApiMessagesExtension);
  }

  @Override
  public void inject(CheckNewMessageService checkNewMessageService) {
    checkNewMessageServiceMembersInjector.injectMembers(checkNewMessageService);
  }

  @Override
  public void inject(FriendsPresenter friendsPresenter) {
    friendsPresenterMembersInjector.injectMembers(friendsPresenter);
  }

  @Override
  public void inject(UsersPresenter usersPresenter) {
    usersPresenterMembersInjector.injectMembers(usersPresenter);
  }

  @Override
  public void inject(CheckNewMessageTimeManager checkNewMessageTimeManager) {
    checkNewMessageTimeManagerMembersInjector.injectMembers(checkNewMessageTimeManager);
  }

  @Override
  public void inject(CheckReadStatusManager checkReadStatusManager) {
    checkReadStatusManagerMembersInjector.injectMembers(checkReadStatusManager);
  }

  @Override
  public void inject(SetReadStatusManager setReadStatusManager) {
    setReadStatusManagerMembersInjector.injectMembers(setReadStatusManager);
  }

  @Override
  public void inject(SetOnlineStatusManager setOnlineStatusManager) {
    setOnlineStatusManagerMembersInjector.injectMembers(setOnlineStatusManager);
  }

  @Override
  public void inject(ForwardDialog forwardDialog) {
    forwardDialogMembersInjector.injectMembers(forwardDialog);
  }

  @Override
  public void inject(MyGcmListenerService myGcmListenerService) {
    myGcmListenerServiceMembersInjector.injectMembers(myGcmListenerService);
  }

  @Override
  public void inject(SettingsActivity settingsActivity) {
    settingsActivityMembersInjector.injectMembers(settingsActivity);
  }

  @Override
  public void inject(NewMessageNotificationManager newMessageNotificationManager) {
    newMessageNotificationManagerMembersInjector.injectMembers(newMessageNotificationManager);
  }

  @Override
  public void inject(CheckUsersOnlineStatusManager checkUsersOnlineStatusManager) {
    checkUsersOnlineStatusManagerMembersInjector.injectMembers(checkUsersOnlineStatusManager);
  }

  @Override
  public void inject(SettingsActivity.SettingsPresenter settingsPresenter) {
    settingsPresenterMembersInjector.injectMembers(settingsPresenter);
  }

  @Override
  public void inject(ImageViewerActivity.ImageViewerPresenter imageViewerPresenter) {
    imageViewerPresenterMembersInjector.injectMembers(imageViewerPresenter);
  }

  @Override
  public void inject(StartNotificationManager startNotificationManager) {
    startNotificationManagerMembersInjector.injectMembers(startNotificationManager);
  }

  @Override
  public void inject(BackgroundActivity backgroundActivity) {
    backgroundActivityMembersInjector.injectMembers(backgroundActivity);
  }

  @Override
  public void inject(BackgroundActivity.BackgroundPresenter backgroundPresenter) {
    backgroundPresenterMembersInjector.injectMembers(backgroundPresenter);
  }

  /**
   * MainActivity receives only the init/dispose preferences binding from this graph.
   */
  @Override
  public void inject(MainActivity mainActivity) {
    mainActivityMembersInjector.injectMembers(mainActivity);
  }

  @Override
  public void inject(BackgroundImageViewApplier backgroundImageViewApplier) {
    // Last overload; like the others, it only forwards to the injector prepared in initialize.
    backgroundImageViewApplierMembersInjector.injectMembers(backgroundImageViewApplier);
  }

  /**
   * Collects the optional module before construction. Each build call creates a separate component
   * with its own ScopedProviders, so objects cached in one component are not reused by another.
   */
  public static final class Builder {
    /**
     * Stays null until daggerModules(...) sets it or build supplies a default.
     */
    private DaggerModules daggerModules;

    private Builder() {}

    public DaggerComponents build() {
      // Supplying a module is optional. Without one, a no-argument DaggerModules is created and
      // stored in the builder, so a later build on the same builder reuses that module object.
      if (daggerModules == null) {
        this.daggerModules = new DaggerModules();
      }
      return new DaggerDaggerComponents(this);
    }

    /**
     * Preconditions.checkNotNull throws NullPointerException on null, so passing null cannot be
     * used to request the default; leaving this call out does that. Returns this for chaining.
     */
    public Builder daggerModules(DaggerModules daggerModules) {
      this.daggerModules = Preconditions.checkNotNull(daggerModules);
      return this;
    }
  }
}
