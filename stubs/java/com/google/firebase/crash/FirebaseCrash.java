package com.google.firebase.crash;

import android.util.Log;

/**
 * Stand-in for FirebaseCrash (Firebase Crash Reporting), which no registry here serves. It sends
 * nothing anywhere: each report is written to the Android log.
 */
public class FirebaseCrash {

    public static void report(Throwable throwable) {
        Log.e("FirebaseCrash", "report", throwable);
    }
}
