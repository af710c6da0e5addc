/*
 * Shows the invisible-mode prompt dialog at most once per stored "shown" flag, which it persists
 * in shared preferences. The constructor injects sharedPrefs first, builds the single item and
 * queues it only if preferences say it was not shown yet. process() runs the queued item, which
 * shows the dialog, logs the show and saves the flag. The dialog's positive button turns invisible
 * mode on, shows a toast and logs the choice.
 */
package com.telmenex.vkfastmessenger.manager.startnotification;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.telmenex.vkfastmessenger.MApplication;
import com.telmenex.vkfastmessenger.R;
import com.telmenex.vkfastmessenger.sharedprefs.ISharedPrefsForStartNotificationManager;
import com.telmenex.vkfastmessenger.utils.FirebaseManager;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class StartNotificationManager implements IStartNotificationManager {

    @Inject ISharedPrefsForStartNotificationManager sharedPrefs;

    private List<Item> items = new ArrayList<>();
    private final Context context;

    public StartNotificationManager(Context context) {
        this.context = context;
        // Must come before any Item is built, because the Item constructor reads sharedPrefs and
        // would throw a NullPointerException on a null field.
        MApplication.getInstance().getDagger2RealComponents().inject(this);
        Item item = new Item(INVISIBLE_MODE_NAME);
        // An already-shown item is never queued, so process() finds nothing to run and does
        // nothing.
        if(!item.isShown()){
            item.setCallback(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                    alertDialogBuilder.setTitle(R.string.start_notification_manager_invisible_mode_title);
                    String s = context.getResources().getString(R.string.start_notification_manager_invisible_mode_message);
                    // The dialog message is two string resources joined with no separator between
                    // them.
                    s += context.getResources().getString(R.string.start_notification_manager_invisible_mode_message_add);
                    alertDialogBuilder.setMessage(s);
                    alertDialogBuilder.setPositiveButton(R.string.start_notification_manager_invisible_mode_yes_title, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sharedPrefs.setInvisibleModeOn();
                            MApplication.toast(R.string.start_notification_manager_invisible_mode_on_toast);
                            FirebaseManager.logStartNotificationPositive(item.getName());
                        }
                    });
                    // A null listener means "No" just dismisses the dialog; nothing is saved
                    // beyond the shown flag.
                    alertDialogBuilder.setNegativeButton(R.string.dialogNoTitle, null);
                    alertDialogBuilder.create().show();
                }
            });
            items.add(item);
        }
    }

    @Override
    @Deprecated
    public void process() {
        // Stops at the first item with the invisible-mode name; the constructor adds at most one
        // item.
        for(Item item : items){
            if(item.getName().equals(INVISIBLE_MODE_NAME)){
                item.run();
                break;
            }
        }
    }

    /**
     * A non-static inner class, so the constructor and run() can reach the outer sharedPrefs
     * field.
     */
    private class Item {

        private String name;
        private Runnable callback;
        private boolean shown;

        public boolean isShown() {
            return shown;
        }

        public void setShown(boolean shown) {
            this.shown = shown;
        }

        public String getName() {
            return name;
        }

        public void setCallback(Runnable callback) {
            this.callback = callback;
        }

        Item(String name) {
            this.name = name;
            // The initial state comes from preferences keyed by the item name, so it survives
            // restarts.
            this.shown = sharedPrefs.isStartNotificationManagerItemShown(name);
        }

        void run() {
            // An item without a callback is still marked shown, but nothing is displayed or
            // logged.
            if (!shown) {
                if(callback != null) {
                    callback.run();
                    FirebaseManager.logStartNotificationShow(name);
                }
                // Saved as soon as the dialog is shown and before the user answers, so dismissing
                // it with "No" still counts as shown.
                sharedPrefs.setStartNotificationManagerItemShown(name);
            }
        }
    }
}
