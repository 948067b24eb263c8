package dralalio.launcher.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The normal start of a returning user (BOOT_STATE 1): onAppStart migrates the stored preferences
 * when they come from an older version.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemStateManagerTest {
    private static final String VERSION = "dralalio.launcher.key.VERSION_NAME";
    private static final String HIGH_USAGE_COUNT = "dralalio.launcher.key.HIGH_USAGE_COUNT";

    // The app's AsyncTasks (database, sync) run here, off the main thread as Room requires.
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private SharedPreferences preferences;
    private AppComponents app;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putInt("dralalio.launcher.key.BOOT_STATE", 1)
                .putInt(HIGH_USAGE_COUNT, 7).commit();
        ShadowPausedAsyncTask.overrideExecutor(worker);
    }

    @After
    public void tearDown() {
        worker.shutdownNow();
    }

    private void start() throws Exception {
        app = LauncherApplication.Companion.getInstance(RuntimeEnvironment.getApplication());
        settle();
        app.systemState.onAppStart();
        settle();
    }

    private void settle() throws Exception {
        for (int i = 0; i < 3; i++) {
            worker.submit(() -> null).get(20, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void olderStoredVersionIsMigratedOnStart() throws Exception {
        preferences.edit().putInt(VERSION, 119).commit();

        start();

        assertEquals(134, preferences.getInt(VERSION, 0));
        // The step for versions up to 119 drops the old usage count.
        assertFalse(preferences.contains(HIGH_USAGE_COUNT));
    }

    @Test
    public void currentVersionRunsNoMigration() throws Exception {
        preferences.edit().putInt(VERSION, 134).commit();

        start();

        assertEquals(134, preferences.getInt(VERSION, 0));
        assertTrue(preferences.contains(HIGH_USAGE_COUNT));
    }
}
