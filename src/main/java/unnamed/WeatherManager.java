package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import java.io.IOException;
import java.util.Locale;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.util.LauncherUtils;
import dralalio.launcher.util.LocationUtils;

/**
 * The weather beside the clock: on or off, metric or imperial units, and the last weather
 * fetched, refreshed when it is older than half an hour.
 */
public class WeatherManager {

    /**
     * 30 × 60 × 1000 = 1,800,000 ms.
     */
    private static final long MAX_AGE_MILLIS = 30 * 60 * 1000L;

    private final AppComponents components;
    private final WeatherProvider provider;
    private Weather weather;
    private WeatherProvider.WeatherData currentWeather;
    /**
     * Set while a fetch runs, so a second update starts no other. onFetched clears it, also after
     * a failure.
     */
    private boolean updating;

    public WeatherManager(AppComponents components) {
        this.components = components;
        this.provider = new WeatherProvider(components.context);
    }

    public boolean isEnabled() {
        return components.preferences.getBoolean("dralalio.launcher.key.WEATHER_ENABLED", false);
    }

    /** Turning it off drops the weather shown; turning it on fetches it at once. */
    public void setEnabled(boolean enabled) {
        components.preferences.edit().putBoolean("dralalio.launcher.key.WEATHER_ENABLED", enabled).apply();
        if (enabled) {
            update(true);
        } else {
            weather = null;
            // Both are cleared, so refresh cannot bring the old weather back in new units.
            currentWeather = null;
            refreshHeader();
        }
    }

    /** Fahrenheit is the default only where it is in common use. */
    public boolean usesMetricUnits() {
        String country = Locale.getDefault().getCountry();
        // The US, LR and MM country codes default to Fahrenheit. A stored choice overrides this
        // default.
        boolean imperialCountry = "US".equals(country) || "LR".equals(country) || "MM".equals(country);
        return components.preferences.getBoolean("dralalio.launcher.key.USE_METRIC_UNITS", !imperialCountry);
    }

    /** Null while the weather is off or not fetched yet, which hides it in the clock header. */
    public WeatherProvider.WeatherData getCurrentWeather() {
        // The setting is read on each call, so turning it off hides any weather still held.
        return isEnabled() ? currentWeather : null;
    }

    /** The units changed: the weather already fetched is shown again in the new units. */
    public void refresh() {
        if (weather != null) {
            // Converts only; nothing is fetched.
            currentWeather = provider.toWeatherData(weather, usesMetricUnits());
            refreshHeader();
        }
    }

    /**
     * Fetches the weather in the background when it is on, the location can be read, and the
     * last weather is older than MAX_AGE_MILLIS or force is set.
     */
    public void update(boolean force) {
        // Without the fine location permission no fetch starts, and updating stays false.
        if (!isEnabled() || updating || !LocationUtils.hasFineLocationPermission(components.context)) {
            return;
        }
        // Fetched 29 minutes ago: skipped. Fetched 30 minutes ago: fetched again.
        if (!force && weather != null && System.currentTimeMillis() - weather.getTime() < MAX_AGE_MILLIS) {
            return;
        }
        updating = true;
        // AsyncTask runs the fetch off the main thread and onPostExecute on it, so onFetched and
        // updating are touched only there.
        new FetchTask(this).execute();
    }

    /** The user looked at the forecast: the weather beside the clock should not lag behind it. */
    public void onForecastOpened() {
        // Not forced: weather younger than half an hour is kept.
        update(false);
    }

    /** Opens a web forecast for where the device is. */
    public static void openForecast(Context context, Rect sourceBounds, Bundle options) {
        LauncherUtils.openUrl(context, "https://www.google.com/search?q=" + Uri.encode("weather"), sourceBounds, options);
    }

    private void onFetched(Weather newWeather) {
        // Cleared before any return, so the next update can try again after a failure.
        updating = false;
        // A failed fetch or one finished after the weather was turned off changes nothing.
        if (newWeather == null || !isEnabled()) {
            return;
        }
        weather = newWeather;
        currentWeather = provider.toWeatherData(newWeather, usesMetricUnits());
        components.analyticsLogger.logWeatherRefreshed(newWeather);
        refreshHeader();
    }

    /**
     * The clock header reads getCurrentWeather when it is bound again: now if the home screen is
     * shown, else when it is shown next.
     */
    private void refreshHeader() {
        HomeScreen home = components.modeController.getHomeMode();
        // Outside home the clock is bound again when home is next shown.
        if (home.equals(components.modeController.getCurrentMode())) {
            home.addClock();
        }
    }

    private static class FetchTask extends AsyncTask<Void, Void, Weather> {
        private final WeatherManager manager;

        FetchTask(WeatherManager manager) {
            this.manager = manager;
        }

        @Override
        protected Weather doInBackground(Void... voids) {
            try {
                return manager.provider.fetch();
            } catch (IOException e) {
                // A failed request is reported and becomes a null result.
                ErrorReporter.logException(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Weather weather) {
            manager.onFetched(weather);
        }
    }
}
