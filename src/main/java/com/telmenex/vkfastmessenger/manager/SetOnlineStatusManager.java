package com.telmenex.vkfastmessenger.manager;

import com.telmenex.vkfastmessenger.Consts;
import com.telmenex.vkfastmessenger.MApplication;
import com.telmenex.vkfastmessenger.data.IDataProviderPresentable;
import com.telmenex.vkfastmessenger.mediator.IMediator;
import com.telmenex.vkfastmessenger.sharedprefs.ISharedPrefsInvisibleMode;

import javax.inject.Inject;

/**
 * здесь устанавливается статус онлайн с помощью api
 */
public class SetOnlineStatusManager extends BaseStatusManager {

    @Inject
    IDataProviderPresentable dataProviderPresentable;
    @Inject
    IMediator mediator;
    @Inject
    ISharedPrefsInvisibleMode sharedPrefsReadOnly;
    /**
     * Starts false, so a first tick while hidden sends nothing.
     */
    private boolean lastStatusIsOnline;

    @Override
    protected long getTotalTickCount() {
        return Consts.SET_ONLINE_STATUS_MANAGER_MAIN_TIME_TO_READ_IN_MSEC;//1 мин
    }

    @Override
    protected void process() {
        // Online only when the app is visible and invisible mode is off.
        boolean isOnline = mediator.isAppVisible() && !sharedPrefsReadOnly.isInvisibleMode();

        //оптимизация api запросов для установки онлайн статуса
        if (isOnline) {//если сейчас онлайн, на каждом тике подтверждать онлайн
            // While online, every 60 s tick re-sends online.
            dataProviderPresentable.setOnlineStatus(true);
        } else {//если был переход из стейта онлайн в оффлайн отправить отменить онлайн
            // Offline is sent once, on the online-to-offline change.
            if (lastStatusIsOnline) {
                dataProviderPresentable.setOnlineStatus(false);
            }//если последний стейт не онлайн то ничего не делать
        }

        lastStatusIsOnline = isOnline;
    }

    @Override
    public void start() {
        super.start();
        // Sent on every start call, even when super.start did nothing because the thread was
        // already running. It is recorded, so a later tick sends offline once the app is hidden.
        lastStatusIsOnline = !sharedPrefsReadOnly.isInvisibleMode();
        dataProviderPresentable.setOnlineStatus(lastStatusIsOnline);
    }

    @Override
    public void stop() {
        // Offline is sent before the loop stops. lastStatusIsOnline keeps its value.
        dataProviderPresentable.setOnlineStatus(false);
        super.stop();
    }

    public SetOnlineStatusManager() {
        MApplication.getInstance().getDagger2RealComponents().inject(this);
    }
}
