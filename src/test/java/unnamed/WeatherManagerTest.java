package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import dralalio.launcher.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The weather beside the clock: AppComponents.weatherManager asks for the weather where the
 * device is (Robolectric's LocationManager) and the clock header shows it in the chosen units.
 */
public class WeatherManagerTest extends ReturningUser {

    /**
     * Call this before enabling the weather manager; each test enables it only once the device has
     * this fix.
     */
    private void placeDeviceAt(double latitude, double longitude) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager locationManager = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /**
     * Each call inflates and binds a new header, so it shows the weather and units as they are at
     * that moment.
     */
    private TileAdapter.ClockHolder bindHeader() {
        // Inflated in the theme the home activity sets.
        View view = LayoutInflater.from(new ContextThemeWrapper(context, app.colorAndWPManager.getThemeRes()))
                .inflate(R.layout.tile_clock, new FrameLayout(context), false);
        TileAdapter.ClockHolder holder = new TileAdapter.ClockHolder(view, app.modeController.getTileAdapter(), app);
        new ClockHsi(app, 0).bindViewHolder(holder);
        return holder;
    }

    /**
     * Keeps only digits and minus signs, so "-3°C" gives -3; a decimal point is dropped too, and
     * text without digits throws.
     */
    private static int degrees(CharSequence temperature) {
        return Integer.parseInt(temperature.toString().replaceAll("[^-0-9]", ""));
    }

    @Test
    public void weatherIsShownInTheChosenUnits() throws Exception {
        placeDeviceAt(48.2, 16.4);
        app.preferences.edit().putBoolean("dralalio.launcher.key.USE_METRIC_UNITS", true).commit();
        app.weatherManager.setEnabled(true);
        settle();

        TileAdapter.ClockHolder holder = bindHeader();
        assertEquals(View.VISIBLE, holder.weatherButton.getVisibility());
        int celsius = degrees(holder.weatherTempView.getText());

        // As the units dialog does: write the setting, then refresh.
        app.preferences.edit().putBoolean("dralalio.launcher.key.USE_METRIC_UNITS", false).commit();
        app.weatherManager.refresh();
        // Read from a newly bound header, since the first one was bound before the units changed.
        int fahrenheit = degrees(bindHeader().weatherTempView.getText());
        // Both texts are rounded: the temperature lies within half a degree Celsius of the first,
        // which is 0.9 degrees Fahrenheit, and the second adds half a degree more. Wrong units
        // (the same number, or a conversion the wrong way) are further off at any temperature shown here.
        assertEquals(celsius * 9 / 5.0 + 32, fahrenheit, 1.4);
    }

    @Test
    public void weatherIsHiddenWhenDisabled() throws Exception {
        placeDeviceAt(48.2, 16.4);
        app.weatherManager.setEnabled(true);
        settle();
        // Shows the fix was used, so the null below comes from disabling.
        assertNotNull(app.weatherManager.getCurrentWeather());

        // There is no settle in between: disabling must clear the weather at once.
        app.weatherManager.setEnabled(false);
        assertNull(app.weatherManager.getCurrentWeather());
        TileAdapter.ClockHolder holder = bindHeader();
        assertEquals(View.GONE, holder.weatherButton.getVisibility());
        assertEquals(View.GONE, holder.weatherTempView.getVisibility());
    }

    @Test
    public void nothingIsShownWhileNoLocationIsKnown() throws Exception {
        // Permission is granted but no location is set, so there is no place to ask the weather
        // for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        app.weatherManager.setEnabled(true);
        settle();
        assertNull(app.weatherManager.getCurrentWeather());
    }
}
