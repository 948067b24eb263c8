/*
 * Rebuilds the app table from scratch on first start while reporting progress. All activities are
 * turned into entities with ranks that count up from 1, using an IconCache seeded with the
 * launcher items loaded before. The shortcut, widget, feed and app tables are then cleared, the
 * new rows are inserted, and the item store is reloaded. Cancellation is checked before work
 * starts and on each activity. When cancelled, the task returns null, and BootController.onLoaded
 * is not reached.
 */
package unnamed;

import android.content.pm.LauncherActivityInfo;
import android.os.AsyncTask;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.util.AppItem;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("MismatchedQueryAndUpdateOfCollection")
public class FirstStartTask extends AsyncTask<FirstStartTask.FirstStartInput, Float, FirstStartTask.FirstStartOutput> {
    private BootController listener;

    public static void start(AppComponents launcher, BootController bootController) {
        // Marks the database as updated on the calling thread before the task is queued.
        launcher.systemState.markDbUpdated();
        new FirstStartTask().execute(new FirstStartInput(launcher, bootController));
    }

    protected FirstStartOutput loadFirstStart(FirstStartInput... params) {
        if (isCancelled()) {
            ErrorReporter.logException(new RuntimeException("OnFirstStartTaskCanceled"));
            return null;
        }
        FirstStartInput input = params[0];
        AppComponents launcher = input.launcher;
        ShortcutIconLoader model = launcher.shortcutIconLoader;
        DataBaseHolder db = launcher.database;
        AppEntityDao aDao = launcher.database.getAppInfoDAO();
        List<AppItem> oldAppEntries = LauncherDataLoader.loadLauncherItems(launcher);
        List<LauncherActivityInfo> activityList = model.getAllActivities();
        List<AppEntity> entries = new ArrayList<>(activityList.size());
        int activityListSize = activityList.size();
        IconCache iconCache = new IconCache(launcher, oldAppEntries);
        // Set in the background step. onProgressUpdate checks it for null because progress may
        // arrive before it is assigned.
        this.listener = input.bootController;
        // rank only advances for accepted entries, while count covers every activity. Example:
        // with 4 activities where the second returns null, ranks are 1, 2, 3 and progress reads
        // 0.25, 0.5, 0.75, 1.0. An empty list skips the loop, so there is no division by zero.
        int rank = 1, count = 0;

        for (LauncherActivityInfo info : activityList) {
            if (isCancelled()) {
                ErrorReporter.logException(new RuntimeException("OnFirstStartTaskCanceled"));
                return null;
            }
            AppEntity entry = iconCache.createEntry(info, rank);
            if (null != entry) {
                entries.add(entry);
                rank++;
            }
            count++;
            publishProgress((float) count / activityListSize);
        }

        // A failure here is logged, and later deletes in this block are skipped, but the app table
        // is still rebuilt below.
        try {
            db.getOcDAO().deleteAll();
            db.getNShortcutDAO().clearAll();
            db.getShortcutEntityDAO().deleteAll();
            db.getWidgetDAO().deleteAll();
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }

        try {
            // If clearing fails, the remaining steps in this block are skipped. The item store is
            // still reloaded from whatever the table holds.
            db.getFeedDAO().clear();
            aDao.clear();
            aDao.insertAll(entries);
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
        launcher.itemStore.load(launcher);
        return new FirstStartOutput(launcher, this.listener);
    }

    @Override
    protected FirstStartOutput doInBackground(FirstStartInput... params) {
        return this.loadFirstStart(params);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        ErrorReporter.logException(new RuntimeException("OnFirstStartTaskCanceled"));
    }

    @Override
    protected void onProgressUpdate(Float... values) {
        super.onProgressUpdate(values);

        if (values != null && values.length > 0) {
            float value = values[0];
            if (null != listener) {
                listener.progressLive.setValue(value);
            }
        }
    }

    @Override
    protected void onPostExecute(FirstStartOutput result) {
        super.onPostExecute(result);
        // result is only null after cancellation, and AsyncTask does not call onPostExecute in
        // that case.
        result.bootController.onLoaded(result);
    }

    @Override
    protected void onCancelled(FirstStartOutput result) {
        super.onCancelled(result);
        ErrorReporter.logException(new RuntimeException("FirstStartTask canceled"));
    }

    public class FirstStartOutput {
        AppComponents launcher;
        BootController bootController;

        public FirstStartOutput(AppComponents launcher, BootController bootController) {
            this.launcher = launcher;
            this.bootController = bootController;
        }
    }

    protected static class FirstStartInput {
        AppComponents launcher;
        BootController bootController;

        public FirstStartInput(AppComponents launcher, BootController bootController) {
            this.launcher = launcher;
            this.bootController = bootController;
        }
    }
}
