/*
 * Answers whether location can be used, meaning fine location permission plus an enabled GPS
 * provider, requests that permission, and handles the answer. requestLocationPermission and
 * onLocationPermissionResult share request code 5401. The activity's permission result must
 * therefore be passed to the handler, which reports whether the code was its own.
 */
package dralalio.launcher.util;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;

import java.util.List;

import dralalio.launcher.core.AppComponents;
import unnamed.ErrorReporter;

public class LocationUtils {

    public static boolean isLocationReady(Context context) {
        return hasFineLocationPermission(context) && isGpsEnabled(context);
    }

    public static boolean hasFineLocationPermission(Context context) {
        return androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isGpsEnabled(Context context) {
        // Reports whether the GPS provider is switched on, while hasGpsProvider only checks that
        // the device has one. A missing location service counts as false in both.
        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null
                && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean hasGpsProvider(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return false;
        }

        List<String> providers = locationManager.getAllProviders();
        if (providers == null) {
            return false;
        }

        return providers.contains(LocationManager.GPS_PROVIDER);
    }

    public static void openLocationSettings(Context context) {
        try {
            // CLEAR_TASK with NEW_TASK clears any existing settings task first, and TASK_ON_HOME
            // makes back from settings return to the home screen.
            context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME));
        } catch (ActivityNotFoundException e) {
            ErrorReporter.logException(e);
            ErrorReporter.showActivityNotFound(context);
        }
    }

    public static boolean onLocationPermissionResult(
            AppComponents components, int requestCode, int[] grantResults) {
        // Other request codes return false so the caller can pass them on. An empty grantResults
        // array counts as denied. On a grant, settings open only when GPS is off, and the menu
        // action is sent either way.
        if (requestCode == 5401) {
            final boolean locationPermissionGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

            components.eventBus.onLocationPermissionChanged(locationPermissionGranted);
            components.analyticsLogger.logEvent(locationPermissionGranted ? "pref_location_granted" : "pref_location_denied");

            if (locationPermissionGranted) {
                if (!LocationUtils.isGpsEnabled(components.context))
                    LocationUtils.openLocationSettings(components.context);

                components.homeController.sendMenuAction(7);
            }
            return true;
        }
        return false;
    }

    public static void requestLocationPermission(Activity activity) {
        androidx.core.app.ActivityCompat.requestPermissions(
                activity,
                new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                5401);
    }
}
