package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

/**
 * Stand-in for Fabric (io.fabric.sdk.android:fabric, not served here): starting it with the
 * Crashlytics kit switches that kit's reporting on.
 */
public class Fabric {
    private static volatile Fabric instance;

    private Fabric() {
    }

    public static Fabric with(Context context, Crashlytics... kits) {
        synchronized (Fabric.class) {
            if (instance == null) {
                instance = new Fabric();
            }
        }
        // Unlike Fabric, kits start again on every call.
        for (Crashlytics kit : kits) {
            Crashlytics.start(kit);
        }
        return instance;
    }
}
