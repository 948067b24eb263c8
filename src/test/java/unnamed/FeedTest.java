package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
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
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Favorites are a Feed: each change is written by SaveFeedTask as the feed's FeedEntity rows, which the
 * next start reads back in their order.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedTest {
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
        app = start();
    }

    @After
    public void tearDown() {
        app.releaseComponents();
        worker.shutdownNow();
    }

    /** A start of the launcher: the database is opened and the installed apps are brought in. */
    private AppComponents start() throws Exception {
        AppComponents started = new AppComponents(context);
        settle();
        started.systemState.onAppStart();
        settle();
        return started;
    }

    private void settle() throws Exception {
        for (int i = 0; i < 5; i++) {
            worker.submit(() -> null).get(20, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private ItemInfo app(String title) {
        for (ItemInfo item : app.searchManager.apps.getItems()) {
            if (title.contentEquals(item.getTitle())) {
                return item;
            }
        }
        throw new AssertionError(title + " not in " + app.searchManager.apps);
    }

    private List<String> favoriteTitles() {
        List<String> titles = new ArrayList<>();
        for (ItemInfo item : app.searchManager.favorites.getItems()) {
            titles.add(String.valueOf(item.getTitle()));
        }
        return titles;
    }

    @Test
    public void favoritesAddedMovedAndRemovedAreReloadedInOrder() throws Exception {
        FeedRegistry feeds = app.searchManager;
        feeds.addToFavorites(app("Maps"));
        feeds.addToFavorites(app("Camera"));
        feeds.addToFavorites(app("Notes"));
        settle();
        // Moving: the favorites screen stores the order it shows.
        feeds.favorites.setItems(Arrays.asList(app("Notes"), app("Maps"), app("Camera")));
        settle();
        feeds.favorites.removeItem(app("Maps"));
        settle();

        app.releaseComponents();
        app = start();

        assertEquals(Arrays.asList("Notes", "Camera"), favoriteTitles());
    }

    @Test
    public void anAppAddedToFavoritesLeavesTheHiddenApps() throws Exception {
        FeedRegistry feeds = app.searchManager;
        ItemInfo mail = app("Mail");
        feeds.addToBlacklist(mail);
        settle();

        feeds.addToFavorites(mail);

        assertFalse(feeds.blacklistFeed.containsItem(mail));
        assertEquals(Arrays.asList("Mail"), favoriteTitles());
    }
}
