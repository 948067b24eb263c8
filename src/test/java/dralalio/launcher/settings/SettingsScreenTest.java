/*
 * Flips every switch on the launcher's settings screen under Robolectric and checks that the new
 * value reaches the shared preferences the launcher reads. switchFor finds each switch by key in
 * the screen tree that the settings adapter exposes. Each test drains the main looper after a
 * change so that posted work runs before any value is read. beforeStart writes the 12-hour clock
 * format before the launcher starts, so the AM/PM switch is present on the screen.
 */
package dralalio.launcher.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import de.Maxr1998.modernpreferences.Preference;
import de.Maxr1998.modernpreferences.PreferenceScreen;
import de.Maxr1998.modernpreferences.preferences.TwoStatePreference;

import org.junit.Test;

import unnamed.ReturningUser;

/**
 * The settings screen (AppComponents.getSettings()): each switch writes the key that the rest of
 * the launcher reads.
 */
public class SettingsScreenTest extends ReturningUser {
    /**
     * Each key must resolve to a TwoStatePreference somewhere in the tree; otherwise switchFor
     * fails on its assertNotNull or on the cast.
     */
    private static final String[] SWITCH_KEYS = {
            "dralalio.launcher.key.NOTIFICATION_DOTS",
            "dralalio.launcher.key.GOOGLE_BUTTON",
            "dralalio.launcher.key.HOME_SEARCH",
            "dralalio.launcher.key.LIMIT_MOST_USED_APPS",
            "dralalio.launcher.key.SHOW_CLOCK",
            "dralalio.launcher.key.SHOW_AM_PM",
            "dralalio.launcher.key.SHOW_CALENDAR",
            "dralalio.launcher.key.HIDE_SCROLLBAR_IN_HOME",
            "dralalio.launcher.key.HIDE_DESKTOP_LABELS",
            "dralalio.launcher.key.USE_BLACK_AS_DARK_THEME",
            "dralalio.launcher.key.USE_ROUND_ICONS",
    };

    @Override
    protected void beforeStart() {
        // The AM/PM switch is offered only with the 12-hour clock.
        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "12");
    }

    /** Searches the screen and its sub-screens, as the user would open them. */
    private static Preference find(PreferenceScreen screen, String key) {
        // Depth-first: a row's own key is checked before its sub-screen is searched, so when keys
        // repeat, the first match in screen order wins.
        for (int i = 0; i < screen.size(); i++) {
            Preference preference = screen.get(i);
            if (key.equals(preference.getKey())) {
                return preference;
            }
            if (preference instanceof PreferenceScreen) {
                Preference found = find((PreferenceScreen) preference, key);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null only means this branch lacks the key; the caller goes on to the next sibling.
        return null;
    }

    private TwoStatePreference switchFor(String key) {
        // The search starts at the adapter's current screen, and no test here navigates away from
        // the root, so the whole tree is covered.
        PreferenceScreen root = app.getSettings().getPreferencesAdapter().getCurrentScreen();
        Preference preference = find(root, key);
        // The key is the assertion message, so a failure names the switch that was not found.
        assertNotNull(key, preference);
        return (TwoStatePreference) preference;
    }

    @Test
    public void everySwitchWritesTheKeyTheLauncherReads() {
        for (String key : SWITCH_KEYS) {
            TwoStatePreference preference = switchFor(key);
            // The starting state is also the default passed to getBoolean, so an unwritten key
            // fails the check. For example, a switch that starts off is set on, and a missing
            // entry would read back as false.
            boolean before = preference.getChecked();
            preference.setChecked(!before);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(key, !before, app.preferences.getBoolean(key, before));
        }
        // Readers of some of these keys.
        assertTrue(app.colorAndWPManager.isBlackAsDarkTheme());
        assertFalse(app.preferences.getBoolean("dralalio.launcher.key.SHOW_CLOCK", true));
    }

    @Test
    public void theRoundIconsSwitchShowsANewUserWhatIsApplied() {
        // With no stored choice, the switch must show what the icon loader actually applies.
        assertEquals(app.iconLoader.isUseRoundIcons(), switchFor("dralalio.launcher.key.USE_ROUND_ICONS").getChecked());
    }

    @Test
    public void weatherSwitchIsRefusedWithoutLocationPermission() {
        TwoStatePreference weather = switchFor("dralalio.launcher.key.WEATHER_ENABLED");
        weather.setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        // Without location permission the change is undone after the looper runs, and the weather
        // manager stays disabled.
        assertFalse(weather.getChecked());
        assertFalse(app.weatherManager.isEnabled());
        // The settings activity asks for the permission on code 18.
        assertEquals(Integer.valueOf(18), app.getSettings().getRequestCodes().getValue());
    }
}
