/*
 * Dagger component that takes its bindings from DaggerModules and is marked @Singleton, so
 * singleton-scoped bindings give the same instance to every object injected through one component
 * instance. Each inject method performs members injection and fills the @Inject fields of the
 * object passed in. These objects are created elsewhere, so each one must call its inject method
 * before it uses any injected field. Dagger chooses the method by the declared parameter type, so
 * only fields declared on that type and its supertypes are filled.
 */
package com.telmenex.vkfastmessenger.di;

import com.telmenex.vkfastmessenger.MApplication;
import com.telmenex.vkfastmessenger.data.DataProvider;
import com.telmenex.vkfastmessenger.data.UsersManager;
import com.telmenex.vkfastmessenger.data.vk.VKApiMessagesExtension;
import com.telmenex.vkfastmessenger.manager.CheckReadStatusManager;
import com.telmenex.vkfastmessenger.manager.CheckUsersOnlineStatusManager;
import com.telmenex.vkfastmessenger.manager.SetOnlineStatusManager;
import com.telmenex.vkfastmessenger.manager.SetReadStatusManager;
import com.telmenex.vkfastmessenger.manager.startnotification.StartNotificationManager;
import com.telmenex.vkfastmessenger.presenter.dialog.DialogPresenter;
import com.telmenex.vkfastmessenger.presenter.friends.FriendsPresenter;
import com.telmenex.vkfastmessenger.presenter.main.MainPresenter;
import com.telmenex.vkfastmessenger.presenter.users.UsersPresenter;
import com.telmenex.vkfastmessenger.service.NewMessageNotificationManager;
import com.telmenex.vkfastmessenger.service.checknewmessage.CheckNewMessageService;
import com.telmenex.vkfastmessenger.service.checknewmessage.CheckNewMessageTimeManager;
import com.telmenex.vkfastmessenger.service.gcm.MyGcmListenerService;
import com.telmenex.vkfastmessenger.utils.BackgroundImageViewApplier;
import com.telmenex.vkfastmessenger.view.ImageViewerActivity;
import com.telmenex.vkfastmessenger.view.dialog.forward.ForwardDialog;
import com.telmenex.vkfastmessenger.view.main.MainActivity;
import com.telmenex.vkfastmessenger.view.settings.BackgroundActivity;
import com.telmenex.vkfastmessenger.view.settings.SettingsActivity;

import dagger.Component;

import javax.inject.Singleton;

@Component(modules = DaggerModules.class)
@Singleton
public interface DaggerComponents {

    void inject(MApplication application);

    void inject(DataProvider dataProvider);

    void inject(UsersManager usersManager);

    void inject(VKApiMessagesExtension vKApiMessagesExtension);

    void inject(CheckReadStatusManager checkReadStatusManager);

    void inject(CheckUsersOnlineStatusManager checkUsersOnlineStatusManager);

    void inject(SetOnlineStatusManager setOnlineStatusManager);

    void inject(SetReadStatusManager setReadStatusManager);

    void inject(StartNotificationManager startNotificationManager);

    void inject(DialogPresenter dialogPresenter);

    void inject(FriendsPresenter friendsPresenter);

    void inject(MainPresenter mainPresenter);

    void inject(UsersPresenter usersPresenter);

    void inject(NewMessageNotificationManager newMessageNotificationManager);

    void inject(CheckNewMessageService checkNewMessageService);

    void inject(CheckNewMessageTimeManager checkNewMessageTimeManager);

    /**
     * The parameter name differs from the class name, but the declared type MyGcmListenerService
     * is what Dagger uses to decide which fields to inject.
     */
    void inject(MyGcmListenerService pushNotificationService);

    void inject(BackgroundImageViewApplier backgroundImageViewApplier);

    /**
     * Nested presenter classes have their own methods because injecting the enclosing activity
     * does not reach a presenter instance held inside it.
     */
    void inject(ImageViewerActivity.ImageViewerPresenter imageViewerPresenter);

    void inject(ForwardDialog forwardDialog);

    void inject(MainActivity mainActivity);

    void inject(BackgroundActivity.BackgroundPresenter backgroundPresenter);

    /**
     * BackgroundActivity and its BackgroundPresenter are injected separately, so each needs its
     * own call.
     */
    void inject(BackgroundActivity backgroundActivity);

    void inject(SettingsActivity.SettingsPresenter settingsPresenter);

    /**
     * Like BackgroundActivity, SettingsActivity and its SettingsPresenter are injected separately.
     */
    void inject(SettingsActivity settingsActivity);
}
