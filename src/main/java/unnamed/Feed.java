/*
 * An ordered list of ItemInfo without duplicates for one feed type. It registers itself in the
 * launcher's FeedRegistry when constructed and reports insertions, removals and replacements to
 * registry listeners that accept its type. Adding items also removes them from the configured
 * parent feeds, so an item moves between feeds that exclude each other. Changes clear upToDate.
 * requestSave then starts a SaveFeedTask with a copy of the items, but only once setLoadedItems
 * has enabled saving and isPersistent returns true.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import dralalio.launcher.core.AppComponents;

public class Feed implements Iterable<ItemInfo> {
    protected final int feedType;
    protected final AppComponents launcher;
    /**
     * False while a change has not yet gone through saveIfNeeded.
     */
    protected boolean upToDate = true;
    private final FeedRegistry feedRegistry;
    /**
     * Only setLoadedItems turns this on, so no save happens before the stored items have been
     * loaded.
     */
    private boolean saveEnabled = false;
    protected List<ItemInfo> items;
    /**
     * Null means added items are not removed anywhere else.
     */
    protected List<Feed> parentFeeds;

    public Feed(int feedType, AppComponents launcher) {
        this.feedType = feedType;
        this.launcher = launcher;
        this.feedRegistry = launcher.feedRegistry;
        this.items = new ArrayList<>();
        // registerFeed stores this object by type in the registry's array. That array must already
        // exist when any Feed is constructed.
        feedRegistry.registerFeed(this);
    }

    public void setParentFeeds(List<Feed> parentFeeds) {
        this.parentFeeds = parentFeeds;
    }

    public final int getFeedType() {
        return feedType;
    }

    public final List<ItemInfo> getItems() {
        return items;
    }

    public List<ItemInfo> copyItems() {
        return new ArrayList<>(items);
    }

    public void addItems(List<ItemInfo> infoList) {
        for (ItemInfo item : infoList) {
            // Listeners hear only about items that were actually added. Duplicates and items that
            // fail validation are skipped.
            if (tryAddItem(item)) {
                for (ItemInfoListener listener : feedRegistry.getListeners()) {
                    if (listener.isFeedAllowed(feedType)) {
                        listener.onItemInserted(feedType, item);
                    }
                }
            }

        }
        // Every given item, rejected ones included, is removed from the parents, and a save is
        // requested even if nothing was added. addItem does both only on success.
        this.removeFromParents(infoList);
        this.requestSave();
    }

    public void addItem(ItemInfo item) {
        if (tryAddItem(item)) {
            for (ItemInfoListener listener : feedRegistry.getListeners()) {
                if (listener.isFeedAllowed(feedType)) {
                    listener.onItemInserted(feedType, item);
                }
            }
            this.removeFromParents(item);
            this.requestSave();
        }
    }

    public void removeItems(List<ItemInfo> infoList) {
        // An empty list returns at once, without requesting a save.
        if (infoList.isEmpty()) return;
        for (ItemInfo info : infoList) {
            if (tryRemoveItem(info)) {
                for (ItemInfoListener listener : feedRegistry.getListeners()) {
                    if (listener.isFeedAllowed(feedType)) {
                        // Removals are reported to listeners through onItemUpdated.
                        listener.onItemUpdated(feedType, info);
                    }
                }
            }
        }
        this.requestSave();
    }

    public void removeItem(ItemInfo info) {
        if (tryRemoveItem(info)) {
            this.requestSave();
            for (ItemInfoListener listener : feedRegistry.getListeners()) {
                if (listener.isFeedAllowed(feedType)) {
                    listener.onItemUpdated(feedType, info);
                }
            }
        }
    }

    private void removeFromParents(ItemInfo info) {
        if (parentFeeds == null) return;
        for (Feed parentFeed : parentFeeds) {
            // The parent's removeItem does not call its own removeFromParents. Removal therefore
            // goes one level deep, and feeds that list each other as parents do not recurse.
            parentFeed.removeItem(info);
        }
    }

    private void removeFromParents(List<ItemInfo> infoList) {
        if (parentFeeds == null) return;
        for (Feed parentFeed : parentFeeds) {
            parentFeed.removeItems(infoList);
        }
    }

    public void setItems(List<ItemInfo> newItems) {
        // The old and new contents are both copied, so the items that are new to this feed can be
        // derived. Example: old [A, B], new [B, C]: itemsDiff becomes [C], and only C is removed
        // from the parents. Listeners receive the caller's newItems list, not the copy.
        List<ItemInfo> oldItems = copyItems();
        replaceItemsAndNotify(newItems);
        List<ItemInfo> itemsDiff = copyItems();
        for (ItemInfoListener listener : feedRegistry.getListeners()) {
            if (listener.isFeedAllowed(feedType)) {
                listener.onItemsReplaced(feedType, oldItems, newItems);
            }
        }
        itemsDiff.removeAll(oldItems);
        removeFromParents(itemsDiff);
    }

    protected void requestSave() {
        saveIfNeeded(false);
    }

    protected void saveIfNeeded(boolean force) {
        // upToDate is set to true even when saveFeed returns early because saving is disabled or
        // the feed is not persistent.
        if (!upToDate || force) {
            saveFeed();
            upToDate = true;
        }
    }

    protected void saveFeed() {
        if (!isPersistent()) return;
        if (!saveEnabled) return;
        Tracer.debug("saveFeed: %s", this);
        // A copy is passed so that later edits on the UI thread do not change what the background
        // save writes.
        SaveFeedTask.SaveFeedInput input = new SaveFeedTask.SaveFeedInput(launcher, getFeedType(), copyItems());
        new SaveFeedTask().execute(input);
    }

    public void setLoadedItems(List<ItemInfo> newItems) {
        // Replaces the list reference directly, without listeners or parent removal. The loaded
        // contents count as already saved.
        items = newItems;
        upToDate = true;
        saveEnabled = true;
    }

    protected void replaceItemsAndNotify(List<ItemInfo> itemList) {
        // clearItems marks the feed as changed, so the requestSave that follows actually writes.
        clearItems();
        items.addAll(itemList);
        requestSave();
    }

    protected void clearItems() {
        items.clear();
        upToDate = false;
    }

    protected boolean tryAddItem(ItemInfo item) {
        try {
            // A validation exception is logged and treated like a duplicate: nothing is added and
            // false is returned.
            ItemInfo.validate(item);
            if (!containsItem(item)) {
                items.add(item);
                upToDate = false;
                return true;
            }
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
        Tracer.error("addToFeed FAILED: %s", item);
        return false;
    }

    protected boolean tryRemoveItem(ItemInfo item) {
        boolean hasChanges = false;
        // removes every occurrence of the item
        do {
            if (items.remove(item)) {
                Tracer.debug(this + " removeFromFeed: removed " + item + " successfully");
                upToDate = false;
                hasChanges = true;
            }
        } while (items.contains(item));
        return hasChanges;
    }

    public boolean removeAllItems(List<ItemInfo> infoList) {
        boolean hasChanges = false;
        if (!infoList.isEmpty()) {
            // Iterating over a copy allows infoList to be this feed's own items list. No listeners
            // are told and no save is requested.
            for (ItemInfo info : new ArrayList<>(infoList)) {
                if (tryRemoveItem(info)) {
                    hasChanges = true;
                }
            }
        }
        return hasChanges;
    }

    public final int indexOfItem(ItemInfo item) {
        return items.indexOf(item);
    }

    public final boolean containsItem(ItemInfo item) {
        return items.contains(item);
    }

    public String getTypeName() {
        switch (feedType) {
            case 1:
                return "HEADPHONES";
            case 2:
                return "IMPORTED";
            case 3:
                return "WIDGETS";
            case 4:
                return "FAVORITES";
            case 6:
                return "MOST_USED";
            case 12:
                return "PREVIEWS";
            case 7:
                return "PINNED_ACTIONS";
            case 9:
                return "BLACKLIST";
            case 11:
                return "WHITELIST";
            case 13:
                return "TOOLS";
            case 14:
                return "SOCIAL";
            case 18:
                return "STUDYING";
            case 17:
                return "ENTERTAINMENT";
            case 20:
                return "CAMERA";
            case 19:
                return "NEWS_AND_WEATHER";
            case 23:
                return "CATEGORIES";
            case 24:
                return "MOST_USED_BLACKLIST";
            case 15:
                return "N_SHORTCUTS";
            default:
                return "feedType: " + feedType;
        }
    }

    @Override
    public Iterator<ItemInfo> iterator() {
        return items.iterator();
    }

    @Override
    public String toString() {
        return getTypeName() + ": " + items;
    }

    @Override
    public boolean equals(Object o) {
        // Feeds are equal when their types are equal, whatever they contain. hashCode returns the
        // type to stay consistent with this.
        return o instanceof Feed && ((Feed) o).getFeedType() == feedType;
    }

    @Override
    public int hashCode() {
        return feedType;
    }

    public boolean isPersistent() {
        return true;
    }
}
