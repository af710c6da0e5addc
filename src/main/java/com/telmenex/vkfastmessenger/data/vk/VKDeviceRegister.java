/*
 * Registers the device's push token with VK's account.registerDevice, identifying the device by
 * its ANDROID_ID and turning on the msg and chat settings. The request runs with
 * executeSyncWithListener, so the calling thread blocks until one of the listener callbacks has
 * run. Success, each failed attempt and the final error all go to ThrowableManager only; nothing
 * is returned to the caller.
 */
package com.telmenex.vkfastmessenger.data.vk;

import android.content.ContentResolver;
import android.provider.Settings;

import com.telmenex.vkfastmessenger.MApplication;
import com.telmenex.vkfastmessenger.utils.ThrowableManager;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

class VKDeviceRegister {

    void registerDevice(String gcmToken) {
        ContentResolver resolver = MApplication.getInstance().getContentResolver();
        // ANDROID_ID is read from the system settings through the application's ContentResolver
        // and becomes device_id.
        String android_id = Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID);

        VKParameters parameters = new VKParameters();
        parameters.put("token", gcmToken);
        parameters.put("device_model", "android");
        parameters.put("device_id", android_id);
        // device_model and system_version are fixed strings, not read from the running device.
        parameters.put("system_version", "22");
        parameters.put("sandbox", "0");
        // The settings value is a JSON object in string form that switches on msg and chat.
        parameters.put("settings", "{\"msg\":\"on\", \"chat\":\"on\"}");
        VKRequest request = new VKRequest("account.registerDevice", parameters);
        request.executeSyncWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onProgress(VKRequest.VKProgressType progressType, long bytesLoaded, long bytesTotal) {
                super.onProgress(progressType, bytesLoaded, bytesTotal);
            }

            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);
                // Success is reported through ThrowableManager with a marker text, as each failed
                // attempt is reported below.
                ThrowableManager.process("VKDeviceRegister::registerDevice");
            }

            @Override
            public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
                super.attemptFailed(request, attemptNumber, totalAttempts);
                ThrowableManager.process("VKDeviceRegister::attemptFailed");
            }

            @Override
            public void onError(VKError error) {
                super.onError(error);
                ThrowableManager.process(error);
            }
        });
    }
}
