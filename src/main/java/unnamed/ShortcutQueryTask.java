/*
 * Loads, on a background thread, the stored shortcuts for one target app item and wraps each row
 * as an AppShortcutItem. The result goes to the cache manager on the main thread, together with
 * the params so that the receiver can tell which target it belongs to.
 */
package unnamed;

import android.os.AsyncTask;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.util.AppItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Background task that loads the stored shortcuts for one app item, pinned ones (flag 16) first,
 * with the component's user given as a serial.
 */
public class ShortcutQueryTask extends AsyncTask<ShortcutQueryTask.QueryParams, Void, ShortcutQueryTask.QueryResult> {
    protected QueryResult queryShortcuts(QueryParams... params) {
        Tracer.log("doInBackground");
        QueryParams queryParams = params[0];
        AppComponents launcher = queryParams.launcher;
        ShortcutDao dao = launcher.database.getShortcutDao();
        AppItem component = queryParams.target.getComponent();
        // The component's UserHandle is turned into a serial through the user registry, because
        // the table stores users by serial.
        List<NscEntity> list = dao.getShortcutsForItem(component.getPackageName(), component.getClassName(), launcher.userRegistry.getSerialNumber(component.getUserHandle()), 16);
        List<AppShortcutItem> shortcuts = new ArrayList<>(list.size());
        for (NscEntity entity : list) {
            shortcuts.add(new AppShortcutItem(launcher, entity));
        }
        // Extras are always an empty list here, so receivers of the result see no action items
        // from this task.
        List<ActionItem> extras = Collections.emptyList();
        return new QueryResult(queryParams, shortcuts, extras);
    }

    /**
     * Runs on the main thread and hands the whole result, params included, to the cache manager.
     */
    protected void deliverResult(QueryResult result) {
        super.onPostExecute(result);
        result.params.launcher.cacheManager.onQueryResult(result);
    }

    @Override
    protected QueryResult doInBackground(QueryParams... params) {
        return queryShortcuts(params);
    }

    @Override
    protected void onPostExecute(QueryResult result) {
        deliverResult(result);
    }

    public static class QueryParams {
        AppComponents launcher;
        public AppInfoItem target;

        public QueryParams(AppComponents components, AppInfoItem target) {
            this.launcher = components;
            this.target = target;
        }
    }

    public static class QueryResult {
        public QueryParams params;
        public List<ActionItem> extras;
        public List<AppShortcutItem> shortcuts;

        public QueryResult(QueryParams params, List<AppShortcutItem> shortcuts, List<ActionItem> extras) {
            this.params = params;
            this.shortcuts = shortcuts;
            this.extras = extras;
        }
    }
}
