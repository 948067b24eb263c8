/*
 * Reads, on a background thread, how many shortcuts each app component has in the stored table,
 * and passes the resulting map to ShortcutInitializer.onCountsLoaded on the main thread. Each
 * cursor row becomes one AppItem key, built from the package, the class and the user resolved from
 * the serial.
 */
package unnamed;

import android.database.Cursor;
import android.os.AsyncTask;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.util.AppItem;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ShortcutCountLoadTask extends AsyncTask<ShortcutCountLoadTask.CountParams, Void, ShortcutCountLoadTask.CountResult> {
    protected CountResult loadCounts(CountParams... params) {
        Tracer.log("doInBackground");
        CountParams countParams = params[0];
        ShortcutDao dao = countParams.launcher.database.getShortcutDao();
        UserRegistry registry = countParams.launcher.userRegistry;
        // Columns: package name, class name, user serial, shortcut count
        try (Cursor cursor = dao.queryAllShortcuts()) {
            // The loop runs getCount times, moving forward once per row after moveToFirst. An
            // empty cursor gives an empty map.
            int count = cursor.getCount();
            cursor.moveToFirst();
            Map<AppItem, Integer> counts = new HashMap<>(count);
            for (int i = 0; i < count; i++) {
                // If two rows build equal AppItem keys, the later row's count replaces the earlier
                // one.
                counts.put(new AppItem(cursor.getString(0), cursor.getString(1), registry.getUserForSerial(cursor.getLong(2))), Integer.valueOf(cursor.getInt(3)));
                cursor.moveToNext();
            }
            return new CountResult(countParams, counts);
        } catch (Exception e) {
            ErrorReporter.logException(e);
            return new CountResult(countParams, Collections.<AppItem, Integer>emptyMap());
        }
    }

    /**
     * Runs on the main thread and reaches the listener through the components held in the result's
     * params.
     */
    protected void deliverResult(CountResult result) {
        super.onPostExecute(result);
        result.params.launcher.shortcutInitializer.onCountsLoaded(result.counts);
    }

    @Override
    protected CountResult doInBackground(CountParams... params) {
        return loadCounts(params);
    }

    @Override
    protected void onPostExecute(CountResult result) {
        deliverResult(result);
    }

    public static class CountParams {
        AppComponents launcher;

        public CountParams(AppComponents components) {
            this.launcher = components;
        }
    }

    public static class CountResult {
        public CountParams params;
        private Map<AppItem, Integer> counts;

        public CountResult(CountParams params, Map<AppItem, Integer> counts) {
            this.params = params;
            this.counts = counts;
        }
    }
}
