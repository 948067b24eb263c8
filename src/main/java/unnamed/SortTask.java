/*
 * Rebuilds the order of the apps feed off the UI thread. SortInput takes a copy of the blacklist
 * on the thread that creates it. sortItems then sorts every item in the store with
 * SortedItemList's comparator and passes the blacklisted items, with the same comparator, to
 * removeMatching. The resulting list replaces the apps feed's items on the UI thread.
 */
package unnamed;

import android.os.AsyncTask;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.util.LauncherUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressWarnings("unused")
public class SortTask extends AsyncTask<SortTask.SortInput, Void, SortTask.SortOutput> {
    private AppComponents launcher;

    public static class SortInput {
        final AppComponents launcher;
        final List<ItemInfo> items;

        public SortInput(AppComponents launcher) {
            this.launcher = launcher;
            // The copy is taken when the input is created, so later blacklist edits do not change
            // this sort.
            this.items = launcher.feedRegistry.blacklistFeed.copyItems();
        }
    }

    public class SortOutput {
        final List<ItemInfo> sortedItems;

        public SortOutput(List<ItemInfo> sortedItems) {
            this.sortedItems = sortedItems;
        }
    }

    protected SortOutput sortInBackground(SortInput... params) {
        SortInput input = params[0];
        launcher = input.launcher;
        return new SortOutput(sortItems(launcher, input.items));
    }

    public static List<ItemInfo> sortItems(AppComponents launcher, List<ItemInfo> itemList) {
        Comparator<AppInfoItem> comparator = SortedItemList.comparator;
        List<AppInfoItem> allItems = launcher.itemStore.getAllItems();
        List<AppInfoItem> trackedItems = new ArrayList<>(itemList.size());
        for (ItemInfo item : itemList) {
            // Precondition: every blacklisted item must be an AppInfoItem, or this cast throws.
            trackedItems.add((AppInfoItem) item);
        }
        Collections.sort(allItems, comparator);
        LauncherUtils.removeMatching(allItems, trackedItems, comparator);
        return new ArrayList<ItemInfo>(allItems);
    }

    @Override
    protected void onPostExecute(SortOutput result) {
        super.onPostExecute(result);
        // launcher is null if the background step never ran, and then the apps feed is left
        // unchanged.
        if (launcher != null) {
            launcher.feedRegistry.apps.setItems(result.sortedItems);
        }
    }

    @Override
    protected SortOutput doInBackground(SortInput... params) {
        return this.sortInBackground(params);
    }
}
