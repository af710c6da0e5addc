package com.telmenex.vkfastmessenger.manager;

import com.telmenex.vkfastmessenger.Consts;
import com.telmenex.vkfastmessenger.MApplication;
import com.telmenex.vkfastmessenger.dto.MessageDTO;
import com.telmenex.vkfastmessenger.mediator.IMediator;
import com.telmenex.vkfastmessenger.utils.ThrowableManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs process() on its own minimum-priority thread. The thread wakes every 2500 ms and calls
 * process() once the accumulated time reaches getTotalTickCount(). Subclass process() runs on that
 * thread.
 */
abstract class BaseStatusManager implements IStatusManager {

    private Thread thread;
    private boolean stopped = true;
    private volatile long ticksCount;

    /**
     * вернуть общее время тика в мс
     *
     * @return время в мсек
     */
    protected abstract long getTotalTickCount();

    /**
     * данный метод вызывается когда подходит время тика
     */
    protected abstract void process();

    /**
     * запуск
     */
    @Override
    public void start() {
        // A start while already running does nothing. After stop, a new thread is created.
        if (stopped) {
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    execute();
                }
            });
            thread.setPriority(Thread.MIN_PRIORITY);
            stopped = false;
            //нужно принудительно обнулить счетчик, так как он иначе будет принимать старое значение
            ticksCount = 0;
            if (thread.getState() == Thread.State.NEW) {
                thread.start();
            }
        }
    }

    /**
     * остановка
     */
    @Override
    public void stop() {
        if (thread != null) {
            // This only sets the flag. The loop notices it after the current sleep, which can be
            // up to 2.5 s later.
            stopped = true;
        }
    }

    /**
     * сброс счетчика, время до след тика будет таким же как если бы поток был запущен заново
     */
    @Override
    public void reset() {
        // The next process() comes a full period after this call, counted in 2500 ms steps.
        ticksCount = 0;
    }

    /**
     * The lock is held for the whole loop. Other threads calling getDialogPresenterUnreadDTOs on
     * this instance wait until the loop exits.
     */
    private synchronized void execute() {
        while (!stopped && thread != null && !thread.isInterrupted()) {
            try {
                //мы проводим проверку каждые 2,5 секунды, но в реальности задержка может быть больше
                //в зависимости от сетевых запросов
                Thread.sleep(Consts.STATUS_MANAGER_TICK_IN_MSEC);
                if (stopped) return;//проверяем после сна
                // Example: with 15_000, process() runs after 6 sleeps. With 1_000 it runs on every
                // sleep, because 2500 already exceeds it.
                ticksCount += Consts.STATUS_MANAGER_TICK_IN_MSEC;
                if (ticksCount < getTotalTickCount()) continue;

                ticksCount = 0;
                // The counter is reset even when offline, so a skipped tick waits a full period.
                if (MApplication.isOnlineWithToast(false)) {
                    process();
                }

            } catch (InterruptedException e) {
                // An interrupt is only logged. Sleep clears the interrupt flag when it throws, so
                // the loop goes on.
                ThrowableManager.process(e);
            }
            // A loop that was stopped and replaced by start() leaves the new thread alone.
            if (stopped && thread == Thread.currentThread()) {
                thread = null;
            }
        }
    }

    /**
     * получение всех непрочитанных сообщений для диалога
     *
     * @param mediator - {@link IMediator}
     * @param out      - флаг, исходящих или входящих
     * @return список сообщений без флага read
     */
    synchronized List<MessageDTO> getDialogPresenterUnreadDTOs(IMediator mediator, boolean out) {
        // Always returns a new list, which is empty when nothing matches. The mediator's list is
        // only read.
        List<MessageDTO> result = new ArrayList<>();
        List<MessageDTO> allMessageDTOs = mediator.getDialogPresenterMessageDTOs();
        if (!allMessageDTOs.isEmpty()) {
            for (MessageDTO messageDTO : allMessageDTOs) {
                // out = true picks outgoing messages, out = false incoming ones.
                if (!messageDTO.isRead() && messageDTO.isOut() == out) {
                    result.add(messageDTO);
                }
            }
        }
        return result;
    }

}
