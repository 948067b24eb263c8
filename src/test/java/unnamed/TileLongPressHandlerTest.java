package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.core.LauncherApplication;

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
 * Back on the home activity (TileLongPressHandler.handleBack): what is open on top closes first.
 */
@RunWith(RobolectricTestRunner.class)
public class TileLongPressHandlerTest {
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private AppComponents app;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("dralalio.launcher.key.BOOT_STATE", 1).commit();
        ShadowPausedAsyncTask.overrideExecutor(worker);
        app = LauncherApplication.Companion.getInstance(context);
        settle();
        app.systemState.onAppStart();
        settle();
        // Search is opened from the all-apps list, as the search field does.
        app.appLoader.setMode(1);
        app.appLoader.setMode(5);
        app.shortcutStore.setSearching(true);
    }

    @After
    public void tearDown() {
        worker.shutdownNow();
    }

    private void settle() throws Exception {
        for (int i = 0; i < 3; i++) {
            worker.submit(() -> null).get(20, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void backClosesSearchBeforeLeavingForHome() {
        app.prefsHelper.handleBack();

        assertFalse(app.shortcutStore.isSearchActive());
        assertEquals(1, app.appLoader.getMode());

        app.prefsHelper.handleBack();

        assertEquals(0, app.appLoader.getMode());
    }

}
