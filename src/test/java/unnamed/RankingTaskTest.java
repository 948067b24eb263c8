package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import dralalio.launcher.InstalledApps;
import dralalio.launcher.core.AppComponents;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Most used: each app opened is logged (RecordUsageTask), and RankingTask turns the last month's log into the
 * ranked most-used feed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// Instrumented, so that the app's clock (System.currentTimeMillis) is the one the test moves on.
@Config(instrumentedPackages = "unnamed")
public class RankingTaskTest {
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private Context context;
    private AppComponents app;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        InstalledApps.installAll(context);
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
            worker.submit(() -> null).get(20, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private AppInfoItem app(String title) {
        for (ItemInfo item : app.searchManager.apps.getItems()) {
            if (title.contentEquals(item.getTitle())) {
                return (AppInfoItem) item;
            }
        }
        throw new AssertionError(title + " not in " + app.searchManager.apps);
    }

    /** A tap on the app's tile; the next open is counted only after half an hour. */
    private void open(String title) throws Exception {
        app(title).onClick(new View(context), null);
        settle();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(31));
    }

    private List<String> mostUsedTitles() {
        List<String> titles = new ArrayList<>();
        for (ItemInfo item : app.searchManager.mostUsedFeed.getItems()) {
            titles.add(String.valueOf(item.getTitle()));
        }
        return titles;
    }

    private void rank() throws Exception {
        RefreshScheduler scheduler = new RefreshScheduler();
        scheduler.setLauncher(app);
        scheduler.forceRefresh(false);
        settle();
    }

    @Test
    public void openingAppsChangesTheMostUsedRanking() throws Exception {
        for (int i = 0; i < 3; i++) {
            open("Mail");
            open("Maps");
        }
        open("Maps");
        rank();
        assertEquals(Arrays.asList("Maps", "Mail"), mostUsedTitles());

        for (int i = 0; i < 3; i++) {
            open("Mail");
        }
        rank();
        assertEquals(Arrays.asList("Mail", "Maps"), mostUsedTitles());
    }

    @Test
    public void appsOpenedLessThanThreeTimesAreNotRanked() throws Exception {
        open("Notes");
        open("Notes");
        for (int i = 0; i < 3; i++) {
            open("Camera");
        }
        rank();
        assertEquals(Arrays.asList("Camera"), mostUsedTitles());
    }

    @Test
    public void favoritesAreLeftOutOfTheMostUsed() throws Exception {
        for (int i = 0; i < 3; i++) {
            open("Mail");
            open("Maps");
        }
        app.searchManager.addToFavorites(app("Mail"));
        rank();
        assertEquals(Arrays.asList("Maps"), mostUsedTitles());
    }
}
