package dralalio.launcher.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.appcompat.widget.SearchView;

import dralalio.launcher.HomeUser;
import dralalio.launcher.InstalledApps;
import dralalio.launcher.R;
import dralalio.launcher.core.AppComponents;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import unnamed.ToggleItemHsi;

/**
 * The start: Android delivers HOME to the activity that PackageManager resolves for it. On a fresh
 * state that is the first start, which indexes the installed apps and, once the terms are
 * accepted, lists them for choosing favorites.
 */
public class HomeActivityTest extends HomeUser {

    @Test
    public void homeWhileSearchingClosesTheSearchAndReturnsHome() throws Exception {
        // A returning user: the normal start.
        start(1);
        // Home gets window focus before the search is opened.
        home.onWindowFocusChanged(true);
        openSearch();

        // HOME reaches the running activity through onNewIntent.
        controller.newIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        settle();

        assertEquals(0, app.modeController.getMode());
        // A boxed FALSE: a null LiveData value fails this check.
        assertEquals(Boolean.FALSE, app.homeController.getSearchActive().getValue());
    }

    @Test
    // The ranking's two-hour gate reads the test's clock.
    @Config(instrumentedPackages = "unnamed")
    public void aSearchOutlastsARankingRun() throws Exception {
        start(1);
        home.onWindowFocusChanged(true);
        openSearch();
        SearchView field = home.findViewById(R.id.toolbar_search_view);
        // False leaves the query unsubmitted. "ma" matches only Mail and Maps among the installed
        // apps.
        field.setQuery("ma", false);
        settle();
        assertEquals(Arrays.asList("Mail", "Maps"), tileTitles());

        // Two hours on, coming back to home runs the ranking again.
        ShadowSystemClock.advanceBy(Duration.ofHours(2));
        controller.pause().resume();
        settle();

        // The search mode (5), its query and its results all outlast the ranking run.
        assertEquals(5, app.modeController.getMode());
        assertEquals("ma", field.getQuery().toString());
        assertEquals(Arrays.asList("Mail", "Maps"), tileTitles());
    }

    @Test
    public void firstStartIndexesTheInstalledAppsAndShowsThem() throws Exception {
        // This precondition holds only while HomeActivity is the component that HOME resolves to.
        assertEquals(HomeActivity.class.getName(), context.getPackageManager().resolveActivity(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0).activityInfo.name);
        start(0);

        // The first start shows its terms; accepting them opens the favorites chooser.
        home.findViewById(R.id.button_positive).performClick();
        settle();

        assertEquals(9, app.modeController.getMode());
        List<String> shown = tileTitles();
        for (InstalledApps.App installed : InstalledApps.read()) {
            assertTrue(installed.label + " in " + shown, shown.contains(installed.label));
        }
    }

    @Test
    public void normalStartShowsTheSavedHome() throws Exception {
        // Runs the first-start test as setup, so its asserts hold here too.
        firstStartIndexesTheInstalledAppsAndShowsThem();
        AppComponents first = app;
        // The first start ends on the chooser's button, saving the checked apps as favorites.
        ((ToggleItemHsi) first.modeController.getTileAdapter().getItems().stream()
                .filter(item -> item instanceof ToggleItemHsi).findFirst().get()).setChecked(true);
        // Read before commitSelection, as the set the restart must restore.
        List<String> saved = titles(first.modeController.collectPinnedApps());
        first.modeController.commitSelection();
        settle();

        // A process restart: the next HOME launch builds fresh components from the stored state.
        restart();

        assertTrue(app != first && app.systemState.getBootController() == null);
        assertEquals(null, home.findViewById(R.id.button_positive));
        assertEquals(0, app.modeController.getMode());
        // The isEmpty check stops containsAll from passing on an empty list.
        assertTrue(saved + " on " + tileTitles(), !saved.isEmpty() && tileTitles().containsAll(saved));
    }

    @Test
    public void homeShownBeforeTheDatabaseHasLoadedTakesTheSavedHome() throws Exception {
        start(1);
        app.feedRegistry.addToFavorites(item("Mail"));
        app.feedRegistry.addToFavorites(item("Maps"));
        settle();
        context.onTerminate();

        // Slow storage: the database task waits behind another until home is bound.
        CountDownLatch storage = new CountDownLatch(1);
        // The 20-second timeout stops the worker from waiting for ever if countDown is never
        // reached.
        worker.submit(() -> storage.await(20, TimeUnit.SECONDS));
        launchHome();
        // Released only after launchHome, so home is bound before the database task can run.
        storage.countDown();
        settle();

        assertEquals(0, app.modeController.getMode());
        assertEquals(Arrays.asList("Mail", "Maps"), tileTitles());
        assertFalse(app.scrollManager.sectionItems.getValue().isEmpty());
    }
}
