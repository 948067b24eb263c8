package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Remote Config (com.google.firebase:firebase-config, not served here). There is
 * no config server: a fetch completes at once with nothing new, so every value is answered from the
 * defaults the app sets.
 */
public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    private final Map<String, Object> defaults = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public void setDefaults(Map<String, Object> defaults) {
        synchronized (this.defaults) {
            this.defaults.clear();
            this.defaults.putAll(defaults);
        }
    }

    public FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(settings);
    }

    /** Succeeds without fetching anything, since no server can be reached. */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        return Tasks.forResult(null);
    }

    /** Returns false: no fetched values are ever waiting to be activated. */
    public boolean activateFetched() {
        return false;
    }

    public boolean getBoolean(String key) {
        Object value;
        synchronized (defaults) {
            value = defaults.get(key);
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // Only "true" counts here, in any case, unlike Firebase, which also takes "1", "yes" and
        // "on".
        return value != null && Boolean.parseBoolean(value.toString());
    }
}
