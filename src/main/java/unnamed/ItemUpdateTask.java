/*
 * Refreshes the stored label or icon of every app row that still matches a live activity, then
 * pushes the changes to the matching in-memory items. start passes the previous database update
 * time to the IconCache, then marks a new one. In the background step, activities are indexed by
 * launcher item, and each stored entity is looked up through its own launcher item. Matched
 * entities are reloaded and their ids recorded, and every row is written back. On the UI thread
 * the update batch is applied, label mode also saves the system state and re-sorts the apps list,
 * and finally every screen is told to refresh.
 */
package unnamed;

import android.content.pm.LauncherActivityInfo;
import android.os.AsyncTask;
import android.util.SparseArray;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.util.AppItem;
import dralalio.launcher.util.LauncherUtils;
import dralalio.launcher.util.SwitchCaseException;

import java.util.HashMap;
import java.util.List;

@SuppressWarnings("MismatchedQueryAndUpdateOfCollection")
public class ItemUpdateTask extends AsyncTask<ItemUpdateTask.UpdateInput, Void, ItemUpdateTask.UpdateOutput> {
    public static void start(AppComponents launcher, int mode) {
        // Read before markDbUpdated, so the IconCache receives the time of the previous update,
        // not this one.
        long time = launcher.systemState.getLastUpdatedDbTime();
        launcher.systemState.markDbUpdated();
        new ItemUpdateTask().execute(new UpdateInput(launcher, mode, time));
    }

    protected UpdateOutput loadUpdates(UpdateInput... params) {
        UpdateInput input = params[0];
        int mode = input.mode;
        AppComponents launcher = input.launcher;
        ShortcutIconLoader model = launcher.shortcutIconLoader;
        AppEntityDao aDao = launcher.database.getAppInfoDAO();
        List<LauncherActivityInfo> activityList = model.getAllActivities();
        HashMap<AppItem, LauncherActivityInfo> appEntries = new HashMap<>(activityList.size());

        AppEntity[] appEntities = aDao.getAll();
        SparseArray<AppEntity> dirtyEntries = new SparseArray<>(appEntities.length);
        IconCache iconCache = new IconCache(launcher, input.timestamp);

        for (LauncherActivityInfo info : activityList) {
            AppItem key = LauncherUtils.toLauncherItem(info);
            appEntries.put(key, info);
        }

        for (int i = 0; i < appEntities.length; i++) {
            // Returning null on cancellation means onPostExecute is not called.
            if (isCancelled()) return null;
            AppEntity appEntity = appEntities[i];
            if (appEntity == null) continue;
            // The lookup relies on an AppItem built from a stored entity equalling the one built
            // from its activity.
            LauncherActivityInfo info = appEntries.get(LauncherUtils.wrapModelItem(launcher, appEntity));
            // Entities with no live activity are left unchanged but are still written back by
            // updateAll further below.
            if (info == null) continue;

            // 1 reloads labels, 2 reloads icons
            switch (mode) {
                case 1:
                    iconCache.reloadLabel(info, appEntity);
                    break;
                case 2:
                    iconCache.refreshEntry(info, appEntity);
                    break;
                default:
                    // Any mode other than 1 or 2 throws here, but only once a stored entity
                    // matches a live activity.
                    throw new SwitchCaseException(mode);
            }
            appEntities[i] = appEntity;
            // Entities are keyed by row id so that items in the store can find their new data
            // below.
            dirtyEntries.put(appEntity.id, appEntity);
        }

        ActionBatch batch = new ActionBatch(launcher.itemStore.getItems().length);
        AppInfoItem[] itemArray = launcher.itemStore.getItems();
        for (AppInfoItem item : itemArray) {
            if (item == null) continue;
            AppEntity appEntity = dirtyEntries.get(item.getData().id);
            if (appEntity == null) continue;
            batch.add(new ActionBatch.UpdateItemAction(item, appEntity));
        }

        aDao.updateAll(appEntities);

        return new UpdateOutput(input, batch, launcher.itemStore.getAllItems());
    }

    @Override
    protected UpdateOutput doInBackground(UpdateInput... params) {
        return this.loadUpdates(params);
    }

    @Override
    protected void onPostExecute(UpdateOutput result) {
        super.onPostExecute(result);
        AppComponents launcher = result.input.launcher;
        // The batch is applied before the sort starts, so the sort sees the reloaded labels.
        result.diff.runAll();
        switch (result.input.mode) {
            case 1:
                launcher.systemState.saveSystemState();
                // Labels decide the order of the apps list, so mode 1 rebuilds it. The SortInput
                // copies the blacklist at this point.
                SortTask.SortInput input = new SortTask.SortInput(launcher);
                new SortTask().execute(input);
                break;
            case 2:
                break;
            default:
                throw new SwitchCaseException(result.input.mode);
        }
        // reload runs for both modes, after the diff has been applied.
        // The tiles keep their items, so they are bound again to show the new icons and labels.
        launcher.modeController.notifyAllChanged();
    }

    public static class UpdateOutput {
        final UpdateInput input;
        final ActionBatch diff;
        final List<AppInfoItem> items;

        public UpdateOutput(UpdateInput input, ActionBatch diff, List<AppInfoItem> items) {
            this.input = input;
            this.diff = diff;
            this.items = items;
        }
    }

    protected static class UpdateInput {
        final AppComponents launcher;
        final int mode;
        final long timestamp;

        public UpdateInput(AppComponents launcher, int mode, long timestamp) {
            this.launcher = launcher;
            this.mode = mode;
            this.timestamp = timestamp;
        }
    }
}
