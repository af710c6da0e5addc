/*
 * Runs a supplied callback when the device regains connectivity. The constructor registers the
 * receiver for connectivity-change broadcasts on the given context at once. Each instance
 * therefore has to be released through unregisterReceiver, which uses that same context. onReceive
 * checks the active network before running the callback.
 */
package com.telmenex.vkfastmessenger.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChangedReceiver extends BroadcastReceiver {

    /**
     * The first broadcast received after registration only clears this flag, whatever the network
     * state, so the callback runs on later changes only.
     */
    private boolean firstTime = true;
    private final ContextWrapper contextWrapper;
    private final Runnable runnable;

    public NetworkChangedReceiver(ContextWrapper contextWrapper, Runnable runnable) {
        this.contextWrapper = contextWrapper;
        this.runnable = runnable;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        contextWrapper.registerReceiver(this, intentFilter);
    }

    public void unregisterReceiver() {
        contextWrapper.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs on every later broadcast that finds the device connected or connecting, so several
        // broadcasts in a row repeat the callback.
        if(isOnline() && !firstTime){
            runnable.run();
        }
        firstTime = false;
    }

    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) contextWrapper.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        //null when there is no active network
        return (netInfo != null && netInfo.isConnectedOrConnecting());
    }
}
