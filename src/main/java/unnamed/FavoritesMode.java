/*
 * Screen type 5 that filters favorites and all apps as two lists. It wraps both feeds in tiles and
 * sends them with the query to SearchTask. On the result it rebuilds its entries as a header, the
 * favorite matches, and, when any remain, a divider followed by the other matches. Any item added,
 * removed or changed rebuilds the source lists and reruns the last query.
 */
package unnamed;

import android.text.TextUtils;

import dralalio.launcher.core.AppComponents;

import java.util.ArrayList;
import java.util.List;

public class FavoritesMode extends Screen {
    private String query = null;
    private String resultCategory = null;
    private List<ScreenItem> pinnedItems;
    private List<ScreenItem> recentItems;
    private HeaderItem headerItem;
    private PlaceholderItem moreItemsHeader;
    private List<ScreenItem> searchPinned;
    private List<ScreenItem> searchRecent;

    public FavoritesMode(AppComponents launcher) {
        super(launcher, 5, new Integer[]{11});
        entries = new ArrayList<>();
        headerItem = new HeaderItem(launcher, launcher.layoutHelper.getToolbarHeight());
        moreItemsHeader = new PlaceholderItem(launcher, 5, 19, 131075L);
        pinnedItems = toItems(launcher.feedRegistry.favorites.getItems());
        recentItems = toItems(launcher.feedRegistry.apps.getItems());
        searchPinned = new ArrayList<>();
        searchRecent = new ArrayList<>();
    }

    private List<ScreenItem> toItems(List<ItemInfo> items) {
        List<ScreenItem> result = new ArrayList<>(items.size());
        for (ItemInfo item : items) {
            result.add(new ScrollSectionItemInfoHsi(launcher, 0, item));
        }
        return result;
    }

    /**
     * Rebuilds both source lists from feedRegistry, then reruns the last query so the visible
     * filter survives data changes.
     */
    private void rebuildItems() {
        // toItems makes new tile objects, so old results and their category are cleared rather
        // than left pointing at tiles that are no longer in the source lists.
        resultCategory = null;
        searchPinned.clear();
        searchRecent.clear();
        pinnedItems = toItems(launcher.feedRegistry.favorites.getItems());
        recentItems = toItems(launcher.feedRegistry.apps.getItems());
        search(query);
    }

    @Override
    public void refreshItems() {
        // Capacity covers both result lists plus the header and divider; e.g. 3 favorite hits and
        // 4 other hits give 9 entries.
        entries = new ArrayList<>(searchPinned.size() + searchRecent.size() + 2);
        entries.add(headerItem);
        entries.addAll(searchPinned);
        // The divider is left out when nothing beyond the favorites matches, so the list ends
        // right after the favorite hits.
        if (!searchRecent.isEmpty()) {
            entries.add(moreItemsHeader);
            entries.addAll(searchRecent);
        }
    }

    public void search(String query) {
        this.query = query;
        // Only starts the task; entries change later, in onSearchResult.
        new SearchTask().execute(new SearchTask.SearchParams(this, pinnedItems, recentItems, searchPinned, searchRecent, resultCategory, query));
    }

    public boolean hasQuery() {
        return TextUtils.isEmpty(query);
    }

    public void onSearchResult(SearchTask.SearchResult result) {
        // A result that arrives after the user has left this screen is dropped, so it cannot
        // overwrite another screen's tiles.
        if (!screenManager.getCurrentMode().equals(this)) {
            return;
        }
        // The query the result was computed for becomes resultCategory and is passed into the next
        // SearchTask call.
        resultCategory = result.query;
        searchPinned = result.primary;
        searchRecent = result.secondary;
        refreshItems();
        screenManager.reloadCurrentMode();
    }

    @Override
    public void bind() {
        super.bind();
    }

    @Override
    protected int getFabState() {
        return super.getFabState();
    }

    @Override
    protected int getToolbarMode() {
        return 2;
    }

    @Override
    public void unmarkDirty() {
        super.unmarkDirty();
        launcher.homeController.setSearching(false);
        // A non-empty query is logged before the query and category are reset, so the next visit
        // starts unfiltered.
        if (!TextUtils.isEmpty(query)) {
            launcher.analyticsLogger.logSearch(query);
        }
        query = null;
        resultCategory = null;
    }

    @Override
    public void onItemChanged(int position) {
        super.onItemChanged(position);
        rebuildItems();
    }

    @Override
    public void onItemsAdded(List<ItemInfo> items) {
        rebuildItems();
    }

    @Override
    public void onItemsRemoved(List<ItemInfo> items) {
        rebuildItems();
    }
}
