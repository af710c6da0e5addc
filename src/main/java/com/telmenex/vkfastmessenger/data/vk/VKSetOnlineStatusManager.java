/*
 * Each call sends one VK request, account.setOnline or account.setOffline as the flag picks, and
 * returns at once. Success is ignored; on failure the listener's own onError runs first and the
 * VKError then goes to ThrowableManager.
 */
package com.telmenex.vkfastmessenger.data.vk;

import com.telmenex.vkfastmessenger.utils.ThrowableManager;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKRequest;

/**
 * Sets the own VK presence through account.setOnline and account.setOffline.
 */
class VKSetOnlineStatusManager {

    void setOnlineStatus(boolean isOnline) {
        VKRequest request = new VKRequest(isOnline ? "account.setOnline" : "account.setOffline");
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onError(VKError error) {
                super.onError(error);
                ThrowableManager.process(error);
            }
        });
    }
}
