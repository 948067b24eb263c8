package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import java.io.IOException;

import dralalio.launcher.R;
import weatherservice.WeatherService;

/**
 * Asks the weather service for the weather where the device last was, and turns the answer into
 * what the clock header shows.
 */
public class WeatherProvider {

    /** The clock header's weather: the temperature text in the chosen units and its icon. */
    public static class WeatherData {
        public final CharSequence temperature;
        public final Drawable icon;

        public WeatherData(CharSequence temperature, Drawable icon) {
            this.temperature = temperature;
            this.icon = icon;
        }
    }

    private final Context context;

    public WeatherProvider(Context context) {
        this.context = context;
    }

    /**
     * Blocks on the service, so it runs off the main thread. Returns null while no location is
     * known.
     */
    public Weather fetch() throws IOException {
        Location location = lastKnownLocation();
        if (location == null) {
            // WeatherManager treats null like a failed fetch: the old weather stays.
            return null;
        }
        // The same instant goes to the request and to the Weather, so its age counts from the
        // request.
        long now = System.currentTimeMillis();
        return new Weather(WeatherService.currentWeather(context, location, now), now);
    }

    public WeatherData toWeatherData(Weather weather, boolean metric) {
        double celsius = weather.getTemperatureCelsius();
        // 21.5 °C shows 22 in metric. In imperial it is 21.5 × 9 / 5 + 32 = 70.7, which shows 71.
        long shown = Math.round(metric ? celsius : celsius * 9 / 5 + 32);
        String text = context.getString(R.string.weather_temperature_format, (int) shown);
        return new WeatherData(text, ContextCompat.getDrawable(context, iconRes(weather)));
    }

    private static int iconRes(Weather weather) {
        // Only the first condition picks the icon. Any other condition gets the clear icon, day or
        // night.
        switch (weather.conditions()[0]) {
            case "rain":
                return R.drawable.ic_weather_rain;
            case "snow":
                return R.drawable.ic_weather_snow;
            case "clouds":
                return R.drawable.ic_weather_clouds;
            default:
                return weather.isDaytime() ? R.drawable.ic_weather_clear_day : R.drawable.ic_weather_clear_night;
        }
    }

    /** The newest fix of any provider; the caller has checked the location permission. */
    @SuppressLint("MissingPermission")
    private Location lastKnownLocation() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        // getProviders(true) lists only enabled providers; a disabled provider's fix is not read.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            // Fix times are in milliseconds. The latest fix wins; on a tie the first one found
            // stays.
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }
}
