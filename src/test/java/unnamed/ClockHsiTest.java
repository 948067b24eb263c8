/*
 * Binds the home screen's clock tile in isolation. boundClockText inflates tile_clock in the
 * manager's theme, wraps it in a ClockHolder, binds a ClockHsi and returns the text shown. Each
 * test writes the system 12/24-hour setting, and optionally the AM/PM preference, then calls
 * importedData.update() before binding. The tests keep that order.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import dralalio.launcher.R;

import org.junit.Test;

/**
 * The clock header as the home screen binds it: ClockHsi fills a TileAdapter.ClockHolder from
 * AppComponents.importedData, whose time form follows the system's 12/24-hour setting and the
 * launcher's AM/PM switch.
 */
public class ClockHsiTest extends ReturningUser {

    private String boundClockText() {
        // Inflated in the theme the home activity sets.
        View view = LayoutInflater.from(new ContextThemeWrapper(context, app.colorAndWPManager.getThemeRes()))
                .inflate(R.layout.tile_clock, new FrameLayout(context), false);
        // The holder gets the same tile adapter and components the home screen uses.
        TileAdapter.ClockHolder holder = new TileAdapter.ClockHolder(view, app.modeController.getTileAdapter(), app);
        new ClockHsi(app, 0).bindViewHolder(holder);
        return holder.clockView.getText().toString();
    }

    @Test
    public void clockFollowsTheTwelveOrTwentyFourHourSetting() {
        // "24" selects the 24-hour form, for example "14:05" with exactly two hour digits.
        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "24");
        app.importedData.update();
        String twentyFour = boundClockText();
        assertTrue(twentyFour, twentyFour.matches("\\d{2}:\\d{2}"));

        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "12");
        app.importedData.update();
        String twelve = boundClockText();
        // The hour may be one or two digits, and the marker may follow a plain space, a narrow
        // no-break space (U+202F) or nothing, since date formatters differ in which one they emit,
        // for example "2:05 PM".
        assertTrue(twelve, twelve.matches("\\d{1,2}:\\d{2}[\\s\u202f]?[AP]M"));
    }

    @Test
    public void amPmSwitchOffDropsTheMarker() {
        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "12");
        // commit() writes the preference synchronously, so update() on the next line already sees
        // it.
        app.preferences.edit().putBoolean("dralalio.launcher.key.SHOW_AM_PM", false).commit();
        app.importedData.update();
        String text = boundClockText();
        assertTrue(text, text.matches("\\d{1,2}:\\d{2}"));
        // No "M" anywhere means neither "AM" nor "PM" is left.
        assertFalse(text.contains("M"));
    }
}
