package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.HashMap;

import org.junit.Test;

/**
 * The alphabet bar's settings entry comes from remote config through RemoteConfigHelper. With
 * no config server the values come from the defaults; the gear form is shown only to users who have
 * never opened settings.
 */
public class RemoteConfigHelperTest extends ReturningUser {

    @Test
    public void settingsEntryFollowsTheConfigAndTheGearOnlyUntilSettingsWereOpened() {
        HashMap<String, Object> flags = new HashMap<>();
        flags.put("show_settings_in_alphabet", true);
        flags.put("show_settings_as_gear_in_alphabet", true);
        // With no config server, these defaults are the values the fetch yields.
        app.firebaseConfig.setDefaults(flags);
        // The user has already opened settings, so the gear stays hidden even though its flag is
        // true.
        app.preferences.edit()
                .putBoolean("dralalio.launcher.key.SETTINGS_OPENED", true).commit();

        RemoteConfigHelper.fetchRemoteConfig(app);
        // The fetch result arrives on the main looper; idling it delivers the result before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Boolean.TRUE, app.homeController.getSettings().getValue());
        assertEquals(Boolean.FALSE, app.homeController.getGearSettings().getValue());
    }
}
