package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import dralalio.launcher.R;
import dralalio.launcher.core.AppComponents;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The clock header as the home screen binds it: ClockHsi fills a TileAdapter.ClockHolder from
 * AppComponents.importedData, whose time form follows the system's 12/24-hour setting and the
 * launcher's AM/PM switch.
 */
@RunWith(RobolectricTestRunner.class)
public class ClockHsiTest {
    private Context context;
    private AppComponents components;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // A returning user: the boot only opens the database.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("dralalio.launcher.key.BOOT_STATE", 1).commit();
        components = new AppComponents(context);
        shadowOf(Looper.getMainLooper()).idle();
    }


    private String boundClockText() {
        // Inflated in the theme the home activity sets.
        View view = LayoutInflater.from(new ContextThemeWrapper(context, components.colorAndWPManager.getThemeRes()))
                .inflate(R.layout.tile_clock, new FrameLayout(context), false);
        TileAdapter.ClockHolder holder = new TileAdapter.ClockHolder(view, components.appLoader.getTileAdapter(), components);
        new ClockHsi(components, 0).bindViewHolder(holder);
        return holder.clockView.getText().toString();
    }

    @Test
    public void clockFollowsTheTwelveOrTwentyFourHourSetting() {
        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "24");
        components.importedData.update();
        String twentyFour = boundClockText();
        assertTrue(twentyFour, twentyFour.matches("\\d{2}:\\d{2}"));

        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "12");
        components.importedData.update();
        String twelve = boundClockText();
        assertTrue(twelve, twelve.matches("\\d{1,2}:\\d{2}[\\s\u202f]?[AP]M"));
    }

    @Test
    public void amPmSwitchOffDropsTheMarker() {
        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "12");
        components.preferences.edit().putBoolean("dralalio.launcher.key.SHOW_AM_PM", false).commit();
        components.importedData.update();
        String text = boundClockText();
        assertTrue(text, text.matches("\\d{1,2}:\\d{2}"));
        assertFalse(text.contains("M"));
    }
}
