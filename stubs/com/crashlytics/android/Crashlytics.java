package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics, not served here). There is no
 * crash server: once the kit is started through Fabric.with, reported exceptions go to the device
 * log; before that they are dropped, as reporting waits for the user's consent.
 */
public class Crashlytics {
    private static final String TAG = "Crashlytics";
    private static volatile Crashlytics started;

    /** Called by the Fabric stand-in when the kit is started. */
    public static void start(Crashlytics kit) {
        started = kit;
    }

    public static void logException(Throwable throwable) {
        if (started != null) {
            // Crashlytics would upload it; this only logs.
            Log.e(TAG, "Non-fatal exception", throwable);
        }
    }
}
