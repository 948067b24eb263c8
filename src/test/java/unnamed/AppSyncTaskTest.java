package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.LauncherApps;
import android.os.Looper;
import android.preference.PreferenceManager;

import dralalio.launcher.InstalledApps;
import dralalio.launcher.core.AppComponents;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The app list follows the device: LauncherApps reports an install or a removal to ShortcutIconLoader,
 * AppSyncTask / RemoveItemsTask change the stored rows, and the A-Z list follows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppSyncTaskTest {
    // The app's AsyncTasks run here, off the main thread as Room requires.
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private Context context;
    private AppComponents app;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // A returning user whose database holds no app yet.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("dralalio.launcher.key.BOOT_STATE", 1).commit();
        ShadowPausedAsyncTask.overrideExecutor(worker);
        app = new AppComponents(context);
        settle();
        app.systemState.onAppStart();
        settle();
    }

    @After
    public void tearDown() {
        app.releaseComponents();
        worker.shutdownNow();
    }

    private void settle() throws Exception {
        for (int i = 0; i < 5; i++) {
            onWorker(() -> null);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private <T> T onWorker(Callable<T> work) throws Exception {
        return worker.submit(work).get(20, TimeUnit.SECONDS);
    }

    private AppEntity stored(InstalledApps.App installed) throws Exception {
        long me = app.badgeManager.getMySerialNumber();
        return onWorker(() -> app.themeManager.getAppInfoDAO()
                .findEntity(installed.packageName, installed.activity, me));
    }

    private List<String> allAppTitles() {
        List<String> titles = new ArrayList<>();
        for (ItemInfo item : app.searchManager.apps.getItems()) {
            titles.add(String.valueOf(item.getTitle()));
        }
        return titles;
    }

    @Test
    public void installingAndRemovingAnAppUpdatesTheStoredList() throws Exception {
        InstalledApps.App mail = InstalledApps.read().get(1);
        LauncherApps launcherApps = context.getSystemService(LauncherApps.class);

        InstalledApps.install(context, mail);
        shadowOf(launcherApps).notifyPackageAdded(mail.packageName);
        settle();

        assertEquals(mail.label, stored(mail).label.toString());
        assertTrue(allAppTitles().contains(mail.label));

        shadowOf(context.getPackageManager()).removePackage(mail.packageName);
        shadowOf(launcherApps).notifyPackageRemoved(mail.packageName);
        settle();

        assertNull(stored(mail));
        assertFalse(allAppTitles().contains(mail.label));
    }
}
