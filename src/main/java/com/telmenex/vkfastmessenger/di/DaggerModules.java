/*
 * Declares how the app's core services are built for dependency injection: each @Provides method
 * returns one implementation for an interface, and @Singleton asks a component with that scope to
 * call the method once and reuse the result. The database and shared-preferences bindings do not
 * construct objects directly. They go through two lazy getters that cache one SQLORMManager and
 * one SharedPrefs in fields, so several interfaces resolve to the same object. The four
 * IStatusManager bindings share one type and are told apart only by their qualifier annotations.
 */
package com.telmenex.vkfastmessenger.di;

import com.telmenex.vkfastmessenger.data.DataProvider;
import com.telmenex.vkfastmessenger.data.IDataProviderPresentable;
import com.telmenex.vkfastmessenger.data.db.IDBDataProviderAccess;
import com.telmenex.vkfastmessenger.data.db.IDBSyncWriter;
import com.telmenex.vkfastmessenger.data.db.SQLORMManager;
import com.telmenex.vkfastmessenger.data.vk.VKDataProvider;
import com.telmenex.vkfastmessenger.data.vk.VKDataProviderAccess;
import com.telmenex.vkfastmessenger.manager.CheckReadStatusManager;
import com.telmenex.vkfastmessenger.manager.CheckUsersOnlineStatusManager;
import com.telmenex.vkfastmessenger.manager.IStatusManager;
import com.telmenex.vkfastmessenger.manager.SetOnlineStatusManager;
import com.telmenex.vkfastmessenger.manager.SetReadStatusManager;
import com.telmenex.vkfastmessenger.mediator.IMediator;
import com.telmenex.vkfastmessenger.mediator.Mediator;
import com.telmenex.vkfastmessenger.service.INewMessageNotificationManager;
import com.telmenex.vkfastmessenger.service.NewMessageNotificationManager;
import com.telmenex.vkfastmessenger.service.checknewmessage.CheckNewMessageTimeManager;
import com.telmenex.vkfastmessenger.service.checknewmessage.ICheckNewMessageTimeManager;
import com.telmenex.vkfastmessenger.sharedprefs.ISharedPrefs;
import com.telmenex.vkfastmessenger.sharedprefs.ISharedPrefsForBackground;
import com.telmenex.vkfastmessenger.sharedprefs.ISharedPrefsForStartNotificationManager;
import com.telmenex.vkfastmessenger.sharedprefs.ISharedPrefsInitDispose;
import com.telmenex.vkfastmessenger.sharedprefs.ISharedPrefsInvisibleMode;
import com.telmenex.vkfastmessenger.sharedprefs.ISharedPrefsNewMessageNotificationManager;
import com.telmenex.vkfastmessenger.sharedprefs.SharedPrefs;

import dagger.Provides;

import javax.inject.Singleton;

/**
 * The module keeps state in two fields, so bindings that are meant to share an object must all be
 * served by the same module instance.
 */
@dagger.Module
public class DaggerModules {
    @Provides
    @Singleton
    IDataProviderPresentable providesDataProviderPresentable() {
        return new DataProvider();
    }

    @Provides
    @Singleton
    VKDataProviderAccess providesVKDataProviderAccess() {
        return new VKDataProvider();
    }

    @Provides
    @Singleton
    IMediator providesIMediator() {
        return new Mediator();
    }

    @Provides
    @Singleton
    IDBDataProviderAccess providesDBDataProviderAccess() {
        // Goes through the cached getter, so for this module instance this object and the
        // IDBSyncWriter from providesDBSyncWriter are the same SQLORMManager.
        return getSQLORMManager();
    }

    @Provides
    @Singleton
    IDBSyncWriter providesDBSyncWriter() {
        return getSQLORMManager();
    }

    @Provides
    @Singleton
    ISharedPrefs providesSharedPrefs() {
        // This method and the five below it all return the cached SharedPrefs, so a value written
        // through one preferences interface lands on the same object the others read.
        return getBaseSharedPrefs();
    }

    @Provides
    @Singleton
    ISharedPrefsInvisibleMode providesSharedPrefsReadOnly() {
        return getBaseSharedPrefs();
    }

    @Provides
    @Singleton
    ISharedPrefsForStartNotificationManager providesSharedPrefsForStartNotificationManager() {
        return getBaseSharedPrefs();
    }

    @Provides
    @Singleton
    ISharedPrefsForBackground providesSharedPrefsForBackground() {
        return getBaseSharedPrefs();
    }

    @Provides
    @Singleton
    ISharedPrefsInitDispose providesSharedPrefsInitDispose() {
        return getBaseSharedPrefs();
    }

    @Provides
    @Singleton
    ISharedPrefsNewMessageNotificationManager providesSharedPrefsNewMessageNotificationManager() {
        return getBaseSharedPrefs();
    }

    @Provides
    @Singleton
    ICheckNewMessageTimeManager provideCheckNewMessageTimeManager() {
        // Unlike the database and preferences bindings, this builds a new object on every call, so
        // any sharing depends only on the component scope.
        return new CheckNewMessageTimeManager();
    }

    /**
     * This qualifier separates the binding from the three other IStatusManager providers; an
     * injection point must carry the same annotation to receive this instance.
     */
    @QCheckReadStatusManager
    @Provides
    @Singleton
    IStatusManager provideCheckReadStatusManager() {
        return new CheckReadStatusManager();
    }
    @QSetReadStatusManager
    @Provides
    @Singleton
    IStatusManager provideSetReadStatusManager() {
        return new SetReadStatusManager();
    }
    @QSetOnlineStatusManager
    @Provides
    @Singleton
    IStatusManager provideSetOnlineStatusManager() {
        return new SetOnlineStatusManager();
    }
    @QCheckUsersOnlineStatusManager
    @Provides
    @Singleton
    IStatusManager provideCheckUsersOnlineStatusManager() {
        return new CheckUsersOnlineStatusManager();
    }

    @Provides
    @Singleton
    INewMessageNotificationManager provideNewMessageNotificationManager() {
        return new NewMessageNotificationManager();
    }

    /**
     * Stays null until getSQLORMManager first runs, then is kept for the life of this module
     * instance.
     */
    private SQLORMManager sqlOrmManager;

    // One instance serves both database interfaces
    private SQLORMManager getSQLORMManager(){
        // The first call creates the manager; later calls from either database binding return the
        // stored one.
        if(sqlOrmManager == null){
            sqlOrmManager = new SQLORMManager();
        }
        return sqlOrmManager;
    }
    /**
     * Uses the same lazy pattern as sqlOrmManager and is shared by six preferences bindings.
     */
    private SharedPrefs baseSharedPrefs;

    // One instance serves all shared-preferences interfaces
    private SharedPrefs getBaseSharedPrefs(){
        if(baseSharedPrefs == null){
            baseSharedPrefs = new SharedPrefs();
        }
        return baseSharedPrefs;
    }
}
