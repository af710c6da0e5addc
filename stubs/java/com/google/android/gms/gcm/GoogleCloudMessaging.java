package com.google.android.gms.gcm;

/**
 * Stand-in for GoogleCloudMessaging of Google Play services (play-services-gcm), which no registry
 * here serves: only the token scope that InstanceID.getToken is asked for.
 */
public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
