/*
 * Brings the stored shortcut table and the per-component shortcut counts up to date for a given
 * set of changed package and user pairs, on a background thread. For each pair it compares the
 * stored rows with the system's current shortcuts. It updates changed rows, deletes missing ones
 * and inserts new ones, and adjusts a list of AppItem and count pairs to match. deliverResult then
 * writes those counts into ShortcutInitializer's shared count map on the main thread.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.UserHandle;
import android.util.Pair;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.imported.ShortcutInfoBase;
import dralalio.launcher.util.AppItem;
import dralalio.launcher.util.ShortcutEntry;
import dralalio.launcher.util.UniqueList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ShortcutCountUpdateTask extends AsyncTask<ShortcutCountUpdateTask.UpdateParams, Void, ShortcutCountUpdateTask.UpdateResult> {
    private ShortcutInitializer listener;

    /**
     * Lowers every pair equal to the item's AppItem by one. An item with no activity, a null user
     * or no existing pair leaves the list unchanged, so no pair is created here.
     */
    private static void decrementCount(List<Pair<AppItem, Integer>> list, ShortcutInfoCompat item, UserHandle userHandle) {
        AppItem appItem;
        if (item.getActivity() != null && userHandle != null) {
            appItem = new AppItem(item.getActivity(), userHandle);
            int i = 0;
            for (Pair<AppItem, Integer> pair : list) {
                if (pair.first.equals(appItem)) {
                    list.set(i, new Pair<>(appItem, Integer.valueOf(list.get(i).second - 1)));
                }
                i++;
            }
        }
    }

    /**
     * The iterator stops at the first equal pair, leaving i at its index, or runs off the end,
     * leaving i at the list size. Example: list [X:2] with item X stops at i 0, giving X:3. With
     * item Y, i reaches 1, which is the size, so Y:1 is appended. A null activity or user changes
     * nothing.
     */
    private static void incrementCount(List<Pair<AppItem, Integer>> list, ShortcutInfoCompat item, UserHandle userHandle) {
        AppItem appItem;
        if (item.getActivity() != null && userHandle != null) {
            appItem = new AppItem(item.getActivity(), userHandle);
            int i = 0;
            Iterator<Pair<AppItem, Integer>> it = list.iterator();
            while (it.hasNext() && !it.next().first.equals(appItem)) {
                i++;
            }
            if (i < list.size()) {
                list.set(i, new Pair<>(appItem, Integer.valueOf(list.get(i).second + 1)));
            } else {
                list.add(new Pair<>(appItem, Integer.valueOf(1)));
            }
        }
    }

    /**
     * Each computed pair overwrites the shared map's entry for that AppItem. AppItems that were
     * not part of this update keep their old counts.
     */
    protected void deliverResult(UpdateResult result) {
        super.onPostExecute(result);
        Map<AppItem, Integer> shortcutCounts = listener.getShortcutCounts();
        for (Pair<AppItem, Integer> pair : result.counts) {
            shortcutCounts.put(pair.first, pair.second);
        }
    }

    @Override
    protected UpdateResult doInBackground(UpdateParams... params) {
        return updateShortcutCounts(params);
    }

    @Override
    protected void onPostExecute(UpdateResult result) {
        deliverResult(result);
    }

    /**
     * Per package, every stored row first counts once, then failed matches lower the count and
     * successful inserts raise it. Example: three stored shortcuts for one activity, one gone now
     * and one new: 3, then 2, then 3.
     */
    protected UpdateResult updateShortcutCounts(UpdateParams... params) {
        Tracer.log("doInBackground");
        UpdateParams updateParams = params[0];
        AppComponents launcher = updateParams.launcher;
        ShortcutDao dao = launcher.database.getShortcutDao();
        ArrayList<Pair<AppItem, Integer>> counts = new ArrayList<>();
        // Captured in the background step and read by deliverResult on the main thread.
        listener = launcher.shortcutInitializer;
        for (ShortcutEntry shortcutEntry : updateParams.packages) {
            long userSerial = shortcutEntry.getUserId();
            UserHandle userForSerial = launcher.userRegistry.getUserForSerial(userSerial);
            List<ChangedNscItem> storedItems = launcher.database.getShortcutDao().getItemsForPackage(shortcutEntry.getPackageName(), userSerial);
            List<ShortcutInfoCompat> storedCopy = new ArrayList<>(storedItems);
            // With no UserHandle for the serial, the current list is empty and every stored row is
            // deleted. The count helpers ignore a null user, so no counts change.
            List<ShortcutInfoCompat> currentItems = userForSerial == null ? Collections.emptyList() : launcher.shortcutIconLoader.getShortcutsForPackage(shortcutEntry.getPackageName(), userForSerial);
            // Start from the stored count, then subtract removed and add new shortcuts
            for (ShortcutInfoCompat stored : storedCopy) {
                incrementCount(counts, stored, userForSerial);
            }
            for (ShortcutInfoCompat stored : storedCopy) {
                int matchIndex = -1;
                int i = 0;
                Iterator<ShortcutInfoCompat> it = currentItems.iterator();
                while (it.hasNext()) {
                    ShortcutInfoCompat current = it.next();
                    // Only the id is compared, because the package and user are already fixed by
                    // the query that loaded storedItems.
                    if (!stored.getId().equals(current.getId())) {
                        i++;
                        continue;
                    }
                    if (stored.getLastModified() != current.getLastModified()) {
                        // Keeps the stored row id when rebuilding a changed record.
                        NscEntity record = EntityFactory.createItemRecord((ShortcutInfoBase) current, launcher, ((ChangedNscItem) stored).id);
                        if (record != null) {
                            try {
                                // A failed update is logged, and the item still counts as matched,
                                // so its count is kept.
                                dao.updateShortcut(record);
                            } catch (Exception e) {
                                ErrorReporter.logException(e);
                            }
                        }
                    }
                    matchIndex = i;
                    break;
                }
                if (matchIndex >= 0) {
                    currentItems.remove(matchIndex);
                } else {
                    try {
                        // If the delete fails, continue skips the decrement, so the count keeps a
                        // row that is still stored.
                        dao.deleteItem(stored.getId(), shortcutEntry.getPackageName(), userSerial);
                    } catch (Exception e) {
                        ErrorReporter.logException(e);
                        continue;
                    }
                    decrementCount(counts, stored, userForSerial);
                }
            }
            if (!currentItems.isEmpty()) {
                Tracer.log("added: %s", currentItems);
                // A copy is iterated. A null record or a failed insert is skipped without raising
                // the count.
                for (ShortcutInfoCompat added : new ArrayList<>(currentItems)) {
                    NscEntity record = EntityFactory.createItemRecord((ShortcutInfoBase) added, launcher, 0);
                    if (record != null) {
                        try {
                            dao.insertShortcut(record);
                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        }
                        incrementCount(counts, added, userForSerial);
                    }
                }
            }
        }
        return new UpdateResult(counts);
    }

    public static class UpdateParams {
        protected final AppComponents launcher;
        protected final UniqueList<ShortcutEntry> packages;

        public UpdateParams(AppComponents components, UniqueList<ShortcutEntry> packages) {
            this.launcher = components;
            this.packages = packages;
        }
    }

    public static class UpdateResult {
        public List<Pair<AppItem, Integer>> counts;

        public UpdateResult(List<Pair<AppItem, Integer>> counts) {
            this.counts = counts;
        }
    }
}
