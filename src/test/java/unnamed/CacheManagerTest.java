package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;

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

/**
 * The scrim over the home list follows what CacheManager holds open.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private AppComponents app;
    private View view;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("dralalio.launcher.key.BOOT_STATE", 1).commit();
        ShadowPausedAsyncTask.overrideExecutor(worker);
        app = LauncherApplication.Companion.getInstance(context);
        view = new View(context);
    }

    @After
    public void tearDown() {
        worker.shutdownNow();
    }

    @Test
    public void overlayFollowsTheExpandedNotification() {
        CacheManager cache = app.cacheManager;
        assertFalse(cache.getOverlayVisibleLive().getValue());

        cache.onExpandClicked(7L, view);
        assertTrue(cache.getOverlayVisibleLive().getValue());

        // A second click on the same notification collapses it.
        cache.onExpandClicked(7L, view);
        assertFalse(cache.getOverlayVisibleLive().getValue());
    }

    @Test
    public void closePopupReportsWhetherSomethingWasOpen() {
        CacheManager cache = app.cacheManager;
        cache.onExpandClicked(7L, view);

        assertTrue(cache.closePopup());
        assertFalse(cache.getOverlayVisibleLive().getValue());
        assertEquals(Boolean.FALSE, cache.getOverlayLive().getValue());
        assertFalse(cache.closePopup());
    }
}
