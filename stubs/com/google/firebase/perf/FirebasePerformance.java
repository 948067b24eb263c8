package com.google.firebase.perf;

/**
 * Stand-in for Firebase Performance Monitoring (com.google.firebase:firebase-perf, not served here):
 * nothing is measured or sent; it only keeps the collection switch the app sets.
 */
public class FirebasePerformance {
    private static FirebasePerformance instance;

    private volatile boolean performanceCollectionEnabled = true;

    public static synchronized FirebasePerformance getInstance() {
        if (instance == null) {
            instance = new FirebasePerformance();
        }
        return instance;
    }

    public void setPerformanceCollectionEnabled(boolean enabled) {
        // Not persisted, unlike Firebase's setting.
        this.performanceCollectionEnabled = enabled;
    }
}
