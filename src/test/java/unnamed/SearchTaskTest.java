package unnamed;

import static org.junit.Assert.assertEquals;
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
 * Typing in the search field: the search screen (FavoritesMode) runs SearchTask on each change of the query and
 * lists the apps whose label holds it, those that start with it first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTaskTest {
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private AppComponents app;
    private FavoritesMode search;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        InstalledApps.installAll(context);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("dralalio.launcher.key.BOOT_STATE", 1).commit();
        ShadowPausedAsyncTask.overrideExecutor(worker);
        app = new AppComponents(context);
        settle();
        app.systemState.onAppStart();
        settle();
        // The search field is focused from the all-apps list.
        app.appLoader.setMode(1);
        app.appLoader.setMode(5);
        app.shortcutStore.setSearching(true);
        search = (FavoritesMode) app.appLoader.getCurrentMode();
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

    private List<String> type(String query) throws Exception {
        search.search(query);
        settle();
        List<String> titles = new ArrayList<>();
        for (ScreenItem item : search.getEntries()) {
            if (item instanceof ItemInfoProvider) {
                titles.add(String.valueOf(((ItemInfoProvider) item).getItemInfo().getTitle()));
            }
        }
        return titles;
    }

    @Test
    public void typingAPrefixFindsTheAppsThatStartWithIt() throws Exception {
        // "Camera" holds an "m" too, later in its label, so it comes after the apps that start with it.
        assertEquals(Arrays.asList("Mail", "Maps", "Music", "Camera"), type("m"));
        // Typing on narrows the last result.
        assertEquals(Arrays.asList("Mail", "Maps"), type("ma"));
        assertEquals(Arrays.asList("Maps"), type("map"));
        assertEquals(new ArrayList<String>(), type(""));
        assertEquals(Arrays.asList("Music"), type("mU"));
    }
}
