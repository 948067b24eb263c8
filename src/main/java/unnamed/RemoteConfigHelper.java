/*
 * Sets up the shared remote config instance with local defaults, fetches values, and pushes the
 * two settings flags into the home controller when a fetch completes. createRemoteConfig must run
 * first, because fetchRemoteConfig reads the instance held on AppComponents.
 */
package unnamed;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import dralalio.launcher.core.AppComponents;

import java.util.HashMap;

public class RemoteConfigHelper {

    public static FirebaseRemoteConfig createRemoteConfig(AppComponents appComponents) {
        final HashMap<String, Object> defaults = new HashMap<>();
        // Both flags default to false, which is what getBoolean returns until fetched values are
        // activated.
        defaults.put("show_settings_in_alphabet", false);
        defaults.put("show_settings_as_gear_in_alphabet", false);

        FirebaseApp.initializeApp(appComponents.context);
        final FirebaseRemoteConfig firebaseConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings remoteConfigSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        firebaseConfig.setConfigSettings(remoteConfigSettings);
        firebaseConfig.setDefaults(defaults);
        return firebaseConfig;
    }

    public static void fetchRemoteConfig(AppComponents appComponents) {
        final FirebaseRemoteConfig firebaseConfig = appComponents.firebaseConfig;

        // 12 hours is 43,200 seconds. Developer mode would turn caching off, but
        // createRemoteConfig disables it.
        long cacheExpiration = 3600 * 12; // 12 Hours
        if (firebaseConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }

        firebaseConfig.fetch(cacheExpiration)
                .addOnCompleteListener(task -> {
                    onFetchComplete(firebaseConfig, appComponents, task);
                });
    }

    private static void onFetchComplete(FirebaseRemoteConfig firebaseConfig,
                                        AppComponents appComponents, Task<Void> task) {
        if (task.isSuccessful()) {
            firebaseConfig.activateFetched();
        } else {
            Tracer.warn("Fetch failed");
        }
        // Runs on success and failure alike, so after a failed fetch the settings still receive
        // the previously activated or default values.
        appComponents.homeController.getSettings().setValue(appComponents.firebaseConfig.getBoolean("show_settings_in_alphabet"));
        Boolean settingsAsGear = appComponents.firebaseConfig.getBoolean("show_settings_as_gear_in_alphabet");
        // The gear is shown only when the remote flag is true and the settings-opened preference
        // is false or absent.
        settingsAsGear &= !appComponents.preferences.getBoolean("dralalio.launcher.key.SETTINGS_OPENED", false);
        appComponents.homeController.getGearSettings().setValue(settingsAsGear);
    }

}
