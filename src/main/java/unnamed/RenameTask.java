package unnamed;

import android.content.pm.LauncherActivityInfo;
import android.os.AsyncTask;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.util.AppItem;

/**
 * Stores a custom title for one app, or with a null title goes back to the app's own label, then
 * updates the item on the UI thread.
 */
public class RenameTask extends AsyncTask<RenameTask.Params, Void, RenameTask.Result> {

    @Override
    protected Result doInBackground(Params... params) {
        // Only the first Params is used. This runs off the main thread, so it does the database
        // work.
        Params input = params[0];
        AppComponents launcher = input.launcher;
        AppEntityDao entityTable = launcher.database.getAppInfoDAO();
        AppItem itemKey = input.item.getComponent();

        // The row is found by package, class and the user's serial number, so the same app in
        // another profile is a separate row.
        AppEntity entity = entityTable.findEntity(
                itemKey.getPackageName(),
                itemKey.getClassName(),
                launcher.userRegistry.getSerialNumber(itemKey.getUserHandle()));
        LauncherActivityInfo info = launcher.shortcutIconLoader.findActivityInfo(itemKey);
        // An app that is gone, or not stored yet, keeps its title.
        if (entity == null || info == null) {
            return new Result(input, null);
        }

        // Changes the entity in memory; the update below writes it.
        new IconCache(launcher).setCustomLabel(info, entity, input.title);
        entityTable.update(entity);
        // The item change waits in the batch for onPostExecute, since views may only change on the
        // main thread.
        ActionBatch batch = new ActionBatch(1);
        batch.add(new ActionBatch.UpdateItemAction(input.item, entity));
        return new Result(input, batch);
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        // A null batch means nothing was stored, so no sort or refresh runs.
        if (result.batch != null) {
            result.batch.runAll();
            // A new title can move the app to another place in the A-Z list.
            new SortTask().execute(new SortTask.SortInput(result.params.launcher));
            // Runs right away, while the sort runs as its own task and may finish later.
            result.params.launcher.modeController.refresh(result.params.launcher);
        }
    }

    public static class Params {
        final AppComponents launcher;
        final AppInfoItem item;
        final String title;

        public Params(AppComponents launcher, AppInfoItem item, String title) {
            this.launcher = launcher;
            this.item = item;
            this.title = title;
        }
    }

    protected static class Result {
        final Params params;
        final ActionBatch batch;

        public Result(Params params, ActionBatch batch) {
            this.params = params;
            this.batch = batch;
        }
    }
}
