/*
 * Rebuilds the stored preview entries that list legacy shortcut activities and widget providers.
 * In the background, each shortcut activity and each widget provider becomes a ShortcutEntity.
 * Rows of types 3 and 2 are then deleted and the new list is upserted. On success, onPostExecute
 * sets the PREVIEWS_INITIALIZED_V3 preference, which WidgetShortcutController.migrate reads to
 * skip later runs.
 */
package dralalio.launcher.legacy_shortcuts;

import android.appwidget.AppWidgetProviderInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import dralalio.launcher.core.AppComponents;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppEntry;
import unnamed.ErrorReporter;
import unnamed.EntityFactory;
import unnamed.Tracer;
import unnamed.ShortcutEntityDao;
import unnamed.ShortcutEntity;

public class PreviewInitTask extends AsyncTask<PreviewInitTask.PreviewParams, Integer, PreviewInitTask.PreviewResult> {
    @Override
    protected final PreviewResult doInBackground(PreviewParams... param) {
        Tracer.log("doInBackground");
        return buildPreviews(param);
    }


    @Override
    protected final void onPostExecute(PreviewResult previewResult) {
        onPreviewsSaved(previewResult);
    }


    @WorkerThread
    protected PreviewResult buildPreviews(@NonNull PreviewParams... preview) {
        final PreviewParams param = preview[0];
        final AppComponents launcher = param.launcher;
        final ShortcutEntityDao shortcutEntityDao = launcher.database.getShortcutEntityDAO();

        final List<AppEntry> activityInfos = launcher.legacyShortcuts.getShortcutActivities();
        final List<AppWidgetProviderInfo> appWidgetProviders = launcher.legacyShortcuts.getWidgetProviders();

        // Sized for both lists. App entries come first and widget previews after them, each in the
        // order its source returns them.
        final List<ShortcutEntity> shortcutEntityList = new ArrayList<>(activityInfos.size() + appWidgetProviders.size());

        final PackageManager packageManager = launcher.context.getPackageManager();

        for (AppEntry activityInfo : activityInfos) {
            // A cancelled task stops between items. AsyncTask then calls onCancelled instead of
            // onPostExecute, so nothing is written and the flag stays unset.
            if (isCancelled()) {
                return null;
            }
            final ShortcutEntity entity = EntityFactory.createAppItem(launcher, activityInfo);

            // Activities for which createAppItem yields null are left out; the widget preview
            // items below are added without this check.
            if (entity != null) {
                shortcutEntityList.add(entity);
            }
        }

        for (AppWidgetProviderInfo appWidgetProviderInfo : appWidgetProviders) {
            if (isCancelled()) {
                return null;
            }

            final ShortcutEntity widgetItem = EntityFactory.createWidgetPreviewItem(launcher, packageManager, appWidgetProviderInfo);
            shortcutEntityList.add(widgetItem);
        }
        Tracer.log("shortcutEntityList: %s", shortcutEntityList);
        // A database failure is logged and returns null, so the flag stays unset and the previews
        // are built again on the next start.
        try {
            // Old rows of both types are removed first, so after the upsert only entries from this
            // build remain.
            shortcutEntityDao.deleteByTypes(3, 2);
            shortcutEntityDao.upsertAll(shortcutEntityList);
        } catch (Exception e) {
            ErrorReporter.logException(e);
            return null;
        }

        // The result carries only the parameters, so that onPreviewsSaved can reach the context
        // for the preference write.
        return new PreviewResult(param);
    }


    /**
     * A null result, from a failed write, leaves the flag unset.
     */
    protected void onPreviewsSaved(@Nullable PreviewResult result) {
        super.onPostExecute(result);
        if (result == null) {
            return;
        }

        // This must be the same key that migrate reads, or the build repeats on every start.
        PreferenceManager.getDefaultSharedPreferences(result.params.launcher.context)
                .edit().putBoolean("dralalio.launcher.key.PREVIEWS_INITIALIZED_V3", true).apply();
    }


    public static class PreviewParams {
        AppComponents launcher;


        public PreviewParams(AppComponents launcher) {
            this.launcher = launcher;
        }
    }


    public static class PreviewResult {
        PreviewParams params;


        public PreviewResult(PreviewParams params) {
            this.params = params;
        }
    }
}
