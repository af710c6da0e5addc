package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for GcmReceiver of Google Play services (play-services-gcm), which no registry here
 * serves: it hands a push broadcast's extras to the app's service that takes the same action.
 */
public class GcmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The push's category only selects this receiver; the service's filter names the action alone.
        Intent push = new Intent(intent.getAction()).setPackage(context.getPackageName());
        if (intent.getExtras() != null) {
            push.putExtras(intent.getExtras());
        }
        context.startService(push);
    }
}
