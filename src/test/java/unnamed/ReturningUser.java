package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.core.LauncherApplication;
import dralalio.launcher.notification.NotificationListener;

import org.junit.After;
import org.junit.Before;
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
 * Base of the tests on the app's parts: the launcher started for a returning user (first start done), with the
 * app's background tasks run on one worker thread that settle() waits for.
 */
@RunWith(RobolectricTestRunner.class)
// The start draws the apps' icons, as on a device.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class ReturningUser {
    protected final Application context = RuntimeEnvironment.getApplication();
    /**
     * A single thread runs tasks in the order they are submitted, so once an empty task finishes,
     * every earlier task has finished too.
     */
    protected final ExecutorService worker = Executors.newSingleThreadExecutor();
    protected AppComponents app;

    /** What the device holds before the start (apps, settings); nothing here. */
    protected void beforeStart() throws Exception {
    }

    @Before
    public void startApp() throws Exception {
        beforeStart();
        // 1: past the first start, so the first-start flow doesn't run.
        start(1);
    }

    /** Starts the launcher for a user who is past (1) or before (0) the first start. */
    protected void start(int bootState) throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("dralalio.launcher.key.BOOT_STATE", bootState).commit();
        // Set before start(), so the AsyncTasks the start launches already run on the worker that
        // settle() waits for.
        ShadowPausedAsyncTask.overrideExecutor(worker);
        start();
    }

    /** A start of the launcher: the database is opened and the installed apps are brought in. */
    protected void start() throws Exception {
        // After onTerminate() has dropped the components, this builds them again from what was
        // stored.
        app = LauncherApplication.Companion.getInstance(context);
        settle();
        app.systemState.onAppStart();
        settle();
    }

    /** The process ends and the launcher starts again from what it stored. */
    protected void restart() throws Exception {
        // Pending saves finish before the process ends, or the restart would read rows that are
        // out of date.
        settle();
        context.onTerminate();
        start();
    }

    /** Leaves nothing running into the next test. */
    @After
    public void releaseApp() throws Exception {
        settle();
        // As the system unbinds the listener; a connected one would hand its notifications to the next test.
        NotificationListener listener = NotificationListener.Companion.getInstance();
        if (listener != null) {
            listener.onListenerDisconnected();
        }
        NotificationListener.Companion.unregister();
        // Releases the components and drops them, as the end of the process does.
        context.onTerminate();
        worker.shutdownNow();
    }

    protected void settle() throws Exception {
        // Five rounds, because a worker task can post to the main looper, which can queue more
        // work, a few hand-offs deep.
        for (int i = 0; i < 5; i++) {
            onWorker(() -> null);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Room keeps the database off the main thread, so reads and writes go to the worker too. */
    protected <T> T onWorker(Callable<T> work) throws Exception {
        // The 20-second limit makes a hung task fail the test instead of hanging it.
        return worker.submit(work).get(20, TimeUnit.SECONDS);
    }

    /** The installed app's item in the all-apps feed. */
    protected ItemInfo item(String title) {
        for (ItemInfo item : app.feedRegistry.apps.getItems()) {
            // contentEquals, because titles are CharSequences and may not be Strings.
            if (title.contentEquals(item.getTitle())) {
                return item;
            }
        }
        // Fails at once, so a missing app never reaches the test as null.
        throw new AssertionError(title + " not in " + app.feedRegistry.apps);
    }

    /** The items' titles, in their order. */
    protected static List<String> titles(List<? extends ItemInfo> items) {
        List<String> titles = new ArrayList<>();
        for (ItemInfo item : items) {
            titles.add(String.valueOf(item.getTitle()));
        }
        return titles;
    }

    /** An app as ItemStore loads it from its stored row. */
    protected AppInfoItem storedApp(int id, String label, int usageRank) {
        AppEntity record = new AppEntity();
        record.id = id;
        record.packageName = "com.example." + label.toLowerCase();
        record.className = record.packageName + ".Main";
        record.label = label;
        record.normalizedLabel = label.toUpperCase();
        // Within a letter, the higher usageRank comes first.
        record.usageRank = usageRank;
        return new AppInfoItem(app, record);
    }

    /** Search, opened from the all-apps list as the search field opens it. */
    protected void openSearch() {
        // Mode 1 is set first because back from search returns to it.
        app.modeController.setMode(1);
        app.modeController.setMode(5);
        // Marks the search field active; the first back closes it before the mode changes.
        app.homeController.setSearching(true);
    }
}
