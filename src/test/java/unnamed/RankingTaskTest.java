package unnamed;

import static org.junit.Assert.assertEquals;

import android.view.View;

import dralalio.launcher.InstalledApps;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;

/**
 * Most used: each app opened is logged (RecordUsageTask), and RankingTask turns the last month's log into the
 * ranked most-used feed.
 */
// Instrumented, so that the app's clock (System.currentTimeMillis) is the one the test moves on.
@Config(instrumentedPackages = "unnamed")
public class RankingTaskTest extends ReturningUser {

    @Override
    protected void beforeStart() throws Exception {
        InstalledApps.installAll(context);
    }

    /** A tap on the app's tile; the next open is counted only after half an hour. */
    private void open(String title) throws Exception {
        item(title).onClick(new View(context), null);
        settle();
        // 31 minutes clears the half-hour gap, so every call to open() is counted.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(31));
    }

    private void rank() throws Exception {
        RefreshScheduler scheduler = new RefreshScheduler();
        scheduler.setLauncher(app);
        // Runs the ranking now instead of waiting for its schedule.
        scheduler.forceRefresh(false);
        settle();
    }

    @Test
    public void openingAppsChangesTheMostUsedRanking() throws Exception {
        for (int i = 0; i < 3; i++) {
            open("Mail");
            open("Maps");
        }
        // Maps has 4 opens and Mail 3, so Maps ranks first.
        open("Maps");
        rank();
        assertEquals(Arrays.asList("Maps", "Mail"), titles(app.feedRegistry.mostUsedFeed.getItems()));

        for (int i = 0; i < 3; i++) {
            open("Mail");
        }
        // Mail now has 6 opens to Maps' 4, so the order flips.
        rank();
        assertEquals(Arrays.asList("Mail", "Maps"), titles(app.feedRegistry.mostUsedFeed.getItems()));
    }

    @Test
    public void appsOpenedLessThanThreeTimesAreNotRanked() throws Exception {
        open("Notes");
        open("Notes");
        for (int i = 0; i < 3; i++) {
            open("Camera");
        }
        rank();
        // Notes has 2 opens and is left out; 3 is the fewest that gets ranked.
        assertEquals(Arrays.asList("Camera"), titles(app.feedRegistry.mostUsedFeed.getItems()));
    }

    @Test
    public void favoritesAreLeftOutOfTheMostUsed() throws Exception {
        for (int i = 0; i < 3; i++) {
            open("Mail");
            open("Maps");
        }
        // Added after the opens were logged, so favorites are left out when ranking, not when
        // logging.
        app.feedRegistry.addToFavorites(item("Mail"));
        rank();
        assertEquals(Arrays.asList("Maps"), titles(app.feedRegistry.mostUsedFeed.getItems()));
    }
}
