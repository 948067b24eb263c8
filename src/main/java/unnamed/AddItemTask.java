/*
 * Reloads an app item's stored record off the UI thread and applies it on the UI thread. The
 * background step looks up the AppEntity for the item's package, class and user serial, loads the
 * icon into it with the given drawable, writes it back and queues an ActionBatch. onPostExecute
 * then runs that batch and refreshes the mode controller. Only the first AddItemParams is read.
 */
package unnamed;

import android.content.pm.LauncherActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.util.AppItem;

public class AddItemTask extends AsyncTask {

    @Override
    protected Object doInBackground(Object[] o) {
        return addItemInBackground((AddItemParams[]) o);
    }

    @Override
    protected void onPostExecute(Object o) {
        finishAdd((AddItemResult) o);
    }

    protected AddItemResult addItemInBackground(AddItemParams[] param) {
        AddItemParams params = param[0];
        AppComponents launcher = params.launcher;
        AppEntityDao entityTable = launcher.database.getAppInfoDAO();

        IconCache iconCache = new IconCache(launcher);

        AppInfoItem item = params.item;
        AppItem itemKey = item.getComponent();

        AppEntity existingEntity = entityTable.findEntity(
                itemKey.getPackageName(),
                itemKey.getClassName(),
                launcher.userRegistry.getSerialNumber(itemKey.getUserHandle()));

        ActionBatch actionBatch = null;
        // With no stored entity or no resolvable activity the batch stays null, and finishAdd then
        // does nothing.
        if (existingEntity != null) {
            LauncherActivityInfo activityInfo = launcher.shortcutIconLoader.findActivityInfo(itemKey);
            if (activityInfo != null) {
                iconCache.loadIconDrawable(activityInfo, existingEntity, params.icon);

                actionBatch = new ActionBatch(1);
                actionBatch.add(new ActionBatch.UpdateItemAction(item, existingEntity));
                try {
                    // The update can fail without being fatal; the queued update still uses the
                    // entity object read earlier.
                    entityTable.update(existingEntity);
                } catch (Exception e) {
                    ErrorReporter.logException(e);
                }
            }
        }

        return new AddItemResult(params, actionBatch);
    }

    /**
     * This executes on the UI thread
     */
    protected void finishAdd(AddItemResult result) {
        super.onPostExecute(result);

        // The batch applies the entity to the item before the refresh, so the refreshed view reads
        // the updated fields.
        if (result.batch != null) {
            result.batch.runAll();
            result.params.launcher.modeController.refresh(result.params.launcher);
        }
    }

    /**
     * Holds one request: the launcher components, the item to reload and the icon drawable handed
     * to the icon cache, which is null when called from IconPackManager.clearIconOverride.
     */
    public static class AddItemParams {
        final AppComponents launcher;
        final AppInfoItem item;
        final Drawable icon;

        public AddItemParams(AppComponents launcher, AppInfoItem item, Drawable icon) {
            this.launcher = launcher;
            this.item = item;
            this.icon = icon;
        }
    }

    protected static class AddItemResult {
        final AddItemParams params;
        final ActionBatch batch;

        public AddItemResult(AddItemParams params, ActionBatch batch) {
            this.params = params;
            this.batch = batch;
        }
    }
}
