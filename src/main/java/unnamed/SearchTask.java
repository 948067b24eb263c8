/*
 * Filters two sets of screen items against a search query on a background thread, then hands both
 * match lists to a FavoritesMode callback. The query is normalized with IconCache.toSortKey and
 * matched as a substring of each item's label. search picks which input list to scan for each set,
 * and deliverResult forwards the result. An empty query yields two empty lists and an empty query
 * string.
 */
package unnamed;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class SearchTask extends AsyncTask<SearchTask.SearchParams, Void, SearchTask.SearchResult> {

    /**
     * Taken from the parameters in the background step and read again on delivery; when it is null
     * the result goes nowhere.
     */
    private FavoritesMode callback;

    @Override
    protected SearchResult doInBackground(SearchParams... paramsArray) {
        return search(paramsArray);
    }

    @Override
    protected void onPostExecute(SearchResult searchResult) {
        deliverResult(searchResult);
    }

    protected SearchResult search(SearchParams... paramsArray) {
        // Only the first parameter object is used; any extra ones are ignored.
        SearchParams params = paramsArray[0];
        callback = params.callback;
        if (TextUtils.isEmpty(params.query)) {
            return new SearchResult(new ArrayList<ScreenItem>(), new ArrayList<ScreenItem>(), "");
        }
        String normalizedQuery = IconCache.toSortKey(params.query).toString();
        // The title parameter is the prefix that decides, in filterItems, which list of each pair
        // is scanned.
        String query = params.title;
        List<ScreenItem> primaryResults = filterItems(query, normalizedQuery, params.primaryItems, params.items);
        List<ScreenItem> secondaryResults = filterItems(query, normalizedQuery, params.secondaryItems, params.altItems);
        return new SearchResult(primaryResults, secondaryResults, normalizedQuery);
    }

    private List<ScreenItem> filterItems(String search, String normalizedQuery, List<ScreenItem> primary, List<ScreenItem> secondary) {
        List<ScreenItem> items = null;
        boolean checkPrefix = true;
        ArrayList resultItems = new ArrayList();
        int length = normalizedQuery.length();
        if (length > 0) {
            // Example: with title ca and normalized query cat, the primary list is scanned and its
            // order is kept. With title do, or an empty title, the secondary list is scanned and
            // the matches are sorted by position.
            if (TextUtils.isEmpty(search) || !normalizedQuery.startsWith(search)) {
                items = secondary;
            } else {
                // the primary list keeps its own order
                checkPrefix = false;
                items = primary;
            }
        }
        if (items != null) {
            Iterator itemsIterator = items.iterator();
            while (itemsIterator.hasNext()) {
                ScreenItem item = (ScreenItem) itemsIterator.next();
                // Every scanned item must implement ItemInfoProvider. The match is a plain
                // substring search, so index 0 means the label starts with the query.
                int index = ((ItemInfoProvider) item).getItemInfo().label.indexOf(normalizedQuery);
                if (index != -1) {
                    resultItems.add(new IndexedItem(item, index));
                }
            }
            if (checkPrefix) {
                // Collections.sort is stable, so items matching at the same position keep their
                // input order.
                Collections.sort(resultItems, new MatchComparator());
            }
        }
        List<ScreenItem> matchedItems = new ArrayList(resultItems.size());
        Iterator it = resultItems.iterator();
        while (it.hasNext()) {
            matchedItems.add(((IndexedItem) it.next()).item);
        }
        return matchedItems;
    }

    protected void deliverResult(SearchResult searchResult) {
        // The base onPostExecute does nothing, so the callback is the only effect.
        super.onPostExecute(searchResult);
        if (callback != null) {
            callback.onSearchResult(searchResult);
        }
    }

    static class IndexedItem {

        public ScreenItem item;
        public int index;

        IndexedItem(ScreenItem screenItem, int matchIndex) {
            item = screenItem;
            index = matchIndex;
        }
    }

    public class MatchComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            return compareByIndex((IndexedItem) o1, (IndexedItem) o2);
        }

        public int compareByIndex(IndexedItem first, IndexedItem second) {
            // Both indices are non-negative match positions, so the subtraction cannot overflow.
            return first.index - second.index;
        }

    }

    public static class SearchParams {

        String query;
        List<ScreenItem> items;
        List<ScreenItem> altItems;
        List<ScreenItem> primaryItems;
        List<ScreenItem> secondaryItems;
        String title;
        FavoritesMode callback;

        public SearchParams(FavoritesMode callback, List<ScreenItem> items, List<ScreenItem> altItems, List<ScreenItem> primaryItems, List<ScreenItem> secondaryItems, String title, String query) {
            this.callback = callback;
            this.items = items;
            this.altItems = altItems;
            this.primaryItems = primaryItems;
            this.secondaryItems = secondaryItems;
            this.title = title;
            this.query = query;
        }
    }

    public static class SearchResult {

        public List<ScreenItem> primary;
        public List<ScreenItem> secondary;
        public String query;

        public SearchResult(List<ScreenItem> primary, List<ScreenItem> secondary, String query) {
            this.primary = primary;
            this.secondary = secondary;
            this.query = query;
        }
    }
}
