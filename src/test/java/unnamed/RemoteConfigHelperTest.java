package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.HashMap;

import dralalio.launcher.core.AppComponents;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The alphabet bar's settings entry (J7) comes from remote config through RemoteConfigHelper. With
 * no config server the values come from the defaults; the gear form is shown only to users who have
 * never opened settings.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigHelperTest {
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

    @After
    public void tearDown() {
        components.releaseComponents();
    }

    @Test
    public void settingsEntryFollowsTheConfigAndTheGearOnlyUntilSettingsWereOpened() {
        HashMap<String, Object> flags = new HashMap<>();
        flags.put("show_settings_in_alphabet", true);
        flags.put("show_settings_as_gear_in_alphabet", true);
        components.firebaseConfig.setDefaults(flags);
        components.preferences.edit()
                .putBoolean("dralalio.launcher.key.SETTINGS_OPENED", true).commit();

        RemoteConfigHelper.fetchRemoteConfig(components);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Boolean.TRUE, components.shortcutStore.getSettings().getValue());
        assertEquals(Boolean.FALSE, components.shortcutStore.getGearSettings().getValue());
    }
}
