package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import dralalio.launcher.R;
import dralalio.launcher.core.AppComponents;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The weather beside the clock: AppComponents.weatherManager asks for the weather where the
 * device is (Robolectric's LocationManager) and the clock header shows it in the chosen units.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherManagerTest {
    // The app's AsyncTasks (the boot's database task, the weather fetch) run on this thread.
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private Context context;
    private AppComponents components;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("dralalio.launcher.key.BOOT_STATE", 1).commit();
        ShadowPausedAsyncTask.overrideExecutor(worker);
        components = new AppComponents(context);
        finishBackgroundWork();
    }

    @After
    public void tearDown() {
        worker.shutdownNow();
    }

    /** Lets the queued tasks run, then delivers their results on the main thread. */
    private void finishBackgroundWork() throws Exception {
        worker.submit(() -> null).get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }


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

    private TileAdapter.ClockHolder bindHeader() {
        // Inflated in the theme the home activity sets.
        View view = LayoutInflater.from(new ContextThemeWrapper(context, components.colorAndWPManager.getThemeRes()))
                .inflate(R.layout.tile_clock, new FrameLayout(context), false);
        TileAdapter.ClockHolder holder = new TileAdapter.ClockHolder(view, components.appLoader.getTileAdapter(), components);
        new ClockHsi(components, 0).bindViewHolder(holder);
        return holder;
    }

    private static int degrees(CharSequence temperature) {
        return Integer.parseInt(temperature.toString().replaceAll("[^-0-9]", ""));
    }

    @Test
    public void weatherIsShownInTheChosenUnits() throws Exception {
        placeDeviceAt(48.2, 16.4);
        components.preferences.edit().putBoolean("dralalio.launcher.key.USE_METRIC_UNITS", true).commit();
        components.weatherManager.setEnabled(true);
        finishBackgroundWork();

        TileAdapter.ClockHolder holder = bindHeader();
        assertEquals(View.VISIBLE, holder.weatherButton.getVisibility());
        int celsius = degrees(holder.weatherTempView.getText());

        // As the units dialog does: write the setting, then refresh.
        components.preferences.edit().putBoolean("dralalio.launcher.key.USE_METRIC_UNITS", false).commit();
        components.weatherManager.refresh();
        int fahrenheit = degrees(bindHeader().weatherTempView.getText());
        // Both texts are rounded: the temperature lies within half a degree Celsius of the first,
        // which is 0.9 degrees Fahrenheit, and the second adds half a degree more. Wrong units
        // (the same number, or a conversion the wrong way) are further off at any temperature shown here.
        assertEquals(celsius * 9 / 5.0 + 32, fahrenheit, 1.4);
    }

    @Test
    public void weatherIsHiddenWhenDisabled() throws Exception {
        placeDeviceAt(48.2, 16.4);
        components.weatherManager.setEnabled(true);
        finishBackgroundWork();
        assertNotNull(components.weatherManager.getCurrentWeather());

        components.weatherManager.setEnabled(false);
        assertNull(components.weatherManager.getCurrentWeather());
        TileAdapter.ClockHolder holder = bindHeader();
        assertEquals(View.GONE, holder.weatherButton.getVisibility());
        assertEquals(View.GONE, holder.weatherTempView.getVisibility());
    }

    @Test
    public void nothingIsShownWhileNoLocationIsKnown() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        components.weatherManager.setEnabled(true);
        finishBackgroundWork();
        assertNull(components.weatherManager.getCurrentWeather());
    }
}
