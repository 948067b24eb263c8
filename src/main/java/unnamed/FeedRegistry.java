/*
 * Keeps every Feed in a 25-slot array indexed by feed type, along with named references to the
 * main feeds and the listener list that feeds notify. initialize must run before use. It creates
 * the array first, because each Feed constructor registers itself there, and it wires the parent
 * lists only after every feed exists. The deprecated helpers forward to the named feeds. saveAll
 * asks each registered feed to save its pending changes.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import dralalio.launcher.core.AppComponents;

/**
 * {@link Feed}'s collection.
 * Register new {@code Feeds} here.
 */
public class FeedRegistry {
    public Feed favorites;
    public Feed headphonesFeed;
    public Feed mostUsedBlacklistFeed;
    public Feed mostUsedFeed;
    public Feed blacklistFeed;
    public IndexedItemList pinnedActionsFeed;
    public IndexedItemList previewsFeed;
    public SortedItemList apps;
    public List<ItemInfoListener> listeners;
    private Feed[] feedsByType;
    private AppComponents launcher;

    public FeedRegistry() {
        listeners = new ArrayList<>();
    }

    public List<ItemInfoListener> getListeners() {
        return listeners;
    }

    public void addScreen(ItemInfoListener listener) {
        listeners.add(listener);
    }

    public void removeScreen(ItemInfoListener listener) {
        listeners.remove(listener);
    }

    public Feed[] getFeedsByType() {
        return feedsByType;
    }

    /**
     * Registers new {@code Feed}
     */
    public void registerFeed(Feed feed) {
        // The type is used directly as an index, so it must be between 0 and 24. A second feed of
        // the same type replaces the first.
        feedsByType[feed.getFeedType()] = feed;
    }

    /**
     * Feeds are sometimes depending on another ones...
     * So order of declaration is important.
     */
    public void initialize(AppComponents launcher) {
        this.launcher = launcher;
        // Created before any feed, since each Feed constructor calls registerFeed.
        feedsByType = new Feed[25];
        favorites = new Feed(4, launcher);
        apps = new SortedItemList(11, launcher);
        blacklistFeed = new Feed(9, launcher);
        mostUsedFeed = new Feed(6, launcher);
        headphonesFeed = new Feed(1, launcher);
        pinnedActionsFeed = new IndexedItemList(7, launcher);
        previewsFeed = new IndexedItemList(12, launcher);
        mostUsedBlacklistFeed = new Feed(24, launcher);

        // These three feeds and the blacklist exclude each other. For example, adding an item to
        // favorites removes it from headphones, the most-used blacklist and the blacklist.
        headphonesFeed.setParentFeeds(Arrays.asList(favorites, mostUsedBlacklistFeed, blacklistFeed));
        favorites.setParentFeeds(Arrays.asList(headphonesFeed, mostUsedBlacklistFeed, blacklistFeed));
        mostUsedBlacklistFeed.setParentFeeds(Arrays.asList(headphonesFeed, favorites, blacklistFeed));
        List<Feed> parentFeeds = new ArrayList<>();
        // This must follow every construction above. It collects the seven other registered feeds
        // (types 4, 11, 6, 1, 7, 12 and 24), so blacklisting an item removes it from all of them.
        for (Feed feed : getFeedsByType()) {
            if (feed != null && feed.getFeedType() != 9) {
                parentFeeds.add(feed);
            }
        }
        blacklistFeed.setParentFeeds(parentFeeds);
        // Adding an item to apps takes it off the blacklist.
        apps.setParentFeeds(Collections.singletonList(blacklistFeed));
    }

    public void notifyItemsAdded(List<ItemInfo> list) {
        for (ItemInfoListener listener : listeners) {
            listener.onItemsAdded(list);
        }
    }

    public void notifyItemsRemoved(List<ItemInfo> list) {
        for (ItemInfoListener listener : listeners) {
            listener.onItemsRemoved(list);
        }
    }

    /**
     * @deprecated use {@link Feed#addItem(ItemInfo)} instead
     */
    @Deprecated
    public void addToBlacklist(ItemInfo item) {
        launcher.feedRegistry.blacklistFeed.addItem(item);
    }

    /**
     * @deprecated use {@link Feed#removeItem(ItemInfo)} instead
     */
    @Deprecated
    public void removeFromBlacklist(ItemInfo item) {
        launcher.feedRegistry.blacklistFeed.removeItem(item);
        // The SortInput is built after the removal, so its blacklist copy no longer holds the
        // item, and the apps list is rebuilt to include it again.
        SortTask.SortInput input = new SortTask.SortInput(launcher);
        new SortTask().execute(input);
    }

    /**
     * @deprecated use {@link Feed#addItem(ItemInfo)} instead
     */
    @Deprecated
    public void addToHeadphones(ItemInfo item) {
        headphonesFeed.addItem(item);
    }

    /**
     * @deprecated use {@link Feed#removeItem(ItemInfo)} instead
     */
    @Deprecated
    public void removeFromHeadphones(ItemInfo item) {
        headphonesFeed.removeItem(item);
    }

    /**
     * @deprecated use {@link Feed#addItem(ItemInfo)} instead
     */
    @Deprecated
    public void addToFavorites(ItemInfo item) {
        favorites.addItem(item);
        // After a favorite is added, the mode controller switches to the home screen.
        launcher.modeController.switchMode(HomeScreen.SCREEN_TYPE);
    }

    /**
     * @deprecated use {@link Feed#addItem(ItemInfo)} instead
     */
    @Deprecated
    public void removeFromSuggestions(ItemInfo item) {
        mostUsedBlacklistFeed.addItem(item);
    }

    public void saveAll() {
        saveFeeds(false);
    }

    /**
     * With force false, only feeds holding unsaved changes start a save.
     */
    private void saveFeeds(boolean force) {
        for (Feed feed : feedsByType) {
            if (feed != null)
                feed.saveIfNeeded(force);
        }
    }
}
