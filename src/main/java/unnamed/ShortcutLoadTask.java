/*
 * Rebuilds the stored shortcut table from scratch on a background thread, then tells
 * ShortcutInitializer on the main thread that loading has finished. The table is cleared first.
 * All shortcuts are then gathered from the system or from the imported source, turned into records
 * and inserted in one batch.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.UserHandle;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.imported.ShortcutInfoBase;
import dralalio.launcher.util.LauncherUtils;

import java.util.ArrayList;
import java.util.List;

public class ShortcutLoadTask extends AsyncTask<ShortcutLoadTask.LoadParams, Void, ShortcutLoadTask.LoadResult> {
    protected LoadResult loadShortcuts(LoadParams... params) {
        Tracer.log("doInBackground");
        LoadParams loadParams = params[0];
        AppComponents launcher = loadParams.launcher;
        ShortcutDao dao = launcher.database.getShortcutDao();
        // Clearing first makes the insert below a full replacement, so rows for shortcuts that no
        // longer exist do not survive.
        dao.clearAll();
        List<ShortcutInfoCompat> shortcuts;
        // From API 25 the shortcuts are gathered for each user handle in the registry. Below that
        // they come from ImportedShortcutSource.
        if (LauncherUtils.isApi25OrLater) {
            shortcuts = new ArrayList<>();
            for (UserHandle userHandle : launcher.userRegistry.getUserHandles()) {
                shortcuts.addAll(launcher.shortcutIconLoader.getShortcutsForUser(userHandle));
            }
        } else {
            shortcuts = ImportedShortcutSource.loadImported(launcher);
        }
        List<NscEntity> records = new ArrayList<>(shortcuts.size());
        for (ShortcutInfoCompat shortcut : shortcuts) {
            // Disabled shortcuts and shortcuts that EntityFactory cannot turn into a record are
            // left out. A row id of 0 is passed for new rows, unlike the update path, which passes
            // the stored id.
            if (shortcut.isEnabled()) {
                NscEntity record = EntityFactory.createItemRecord((ShortcutInfoBase) shortcut, launcher, 0);
                if (record != null) {
                    records.add(record);
                }
            }
        }
        dao.insertShortcuts(records);
        return new LoadResult(loadParams);
    }

    /**
     * Runs on the main thread and reaches the listener through the components held in the result's
     * params.
     */
    protected void deliverResult(LoadResult result) {
        super.onPostExecute(result);
        result.params.launcher.shortcutInitializer.onLoadComplete(result);
    }

    @Override
    protected LoadResult doInBackground(LoadParams... params) {
        return loadShortcuts(params);
    }

    @Override
    protected void onPostExecute(LoadResult result) {
        deliverResult(result);
    }

    public static class LoadParams {
        protected final AppComponents launcher;

        public LoadParams(AppComponents components) {
            this.launcher = components;
        }
    }

    public static class LoadResult {
        public LoadParams params;

        public LoadResult(LoadParams params) {
            this.params = params;
        }
    }
}
