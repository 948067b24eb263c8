package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import dralalio.launcher.InstalledApps;

import org.junit.Test;

import java.util.Arrays;

/**
 * Favorites are a Feed: each change is written by SaveFeedTask as the feed's FeedEntity rows, which the
 * next start reads back in their order.
 */
public class FeedTest extends ReturningUser {

    @Override
    protected void beforeStart() throws Exception {
        InstalledApps.installAll(context);
    }

    @Test
    public void favoritesAddedMovedAndRemovedAreReloadedInOrder() throws Exception {
        FeedRegistry feeds = app.feedRegistry;
        feeds.addToFavorites(item("Maps"));
        feeds.addToFavorites(item("Camera"));
        feeds.addToFavorites(item("Notes"));
        // Each change is saved on the worker; settling after each one keeps the stored rows in the
        // order of the calls.
        settle();
        // Moving: the favorites screen stores the order it shows.
        feeds.favorites.setItems(Arrays.asList(item("Notes"), item("Maps"), item("Camera")));
        settle();
        feeds.favorites.removeItem(item("Maps"));
        settle();

        // The restart reads back only what was stored, so this checks the saved order, not the
        // list held in memory.
        restart();

        assertEquals(Arrays.asList("Notes", "Camera"), titles(app.feedRegistry.favorites.getItems()));
    }

    @Test
    public void anAppAddedToFavoritesLeavesTheHiddenApps() throws Exception {
        FeedRegistry feeds = app.feedRegistry;
        ItemInfo mail = item("Mail");
        feeds.addToBlacklist(mail);
        settle();

        // No settle() first: leaving the hidden apps must be seen at once, before any save has
        // run.
        feeds.addToFavorites(mail);

        assertFalse(feeds.blacklistFeed.containsItem(mail));
        assertEquals(Arrays.asList("Mail"), titles(app.feedRegistry.favorites.getItems()));
    }
}
