package com.telmenex.vkfastmessenger.service.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.telmenex.vkfastmessenger.MApplication;
import com.telmenex.vkfastmessenger.R;
import com.telmenex.vkfastmessenger.utils.ThrowableManager;

import java.io.IOException;

/**
 * Gets this device's push token and registers it with VK. Both calls block, so they run on the
 * IntentService's worker thread.
 */
public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String token = InstanceID.getInstance(this).getToken(getString(R.string.gcm_defaultSenderId),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            MApplication.getInstance().registerDevice(token);
        } catch (IOException e) {
            ThrowableManager.process(e);
        }
    }
}
