/*
 * Compares the shortcut rows stored in the database with the shortcuts the system reports now, on
 * a background thread, and hands the affected package and user pairs to ShortcutInitializer.
 * computeChangedPackages runs in doInBackground, and deliverResult runs in onPostExecute, passing
 * the result to the listener that the background step stored.
 */
package unnamed;

import android.os.AsyncTask;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.util.ShortcutEntry;
import dralalio.launcher.util.UniqueList;

import java.util.ArrayList;
import java.util.List;

public class PackageChangeDetector extends AsyncTask<PackageChangeDetector.ChangeParams, Void, PackageChangeDetector.ChangeResult> {
    private ShortcutInitializer listener;

    /**
     * Only params[0] is read. Stored and current items match when the id, package and user are all
     * equal. Example: stored A (modified 1) and B, current A (modified 2) and C. A matches with a
     * new time, so it is changed, and it is removed from the current list. B has no match, so it
     * is removed. C is left over, so it is added. The packages of A, B and C are reported.
     */
    protected ChangeResult computeChangedPackages(ChangeParams... params) {
        AppComponents launcher = params[0].launcher;
        ShortcutDao dao = launcher.database.getShortcutDao();
        UniqueList<ShortcutEntry> changedPackages = new UniqueList<>();
        List<ShortcutInfoCompat> changedItems = new ArrayList<>();
        List<ShortcutInfoCompat> storedItems = new ArrayList<>(dao.getAllItems());
        List<ShortcutInfoCompat> currentItems = launcher.shortcutIconLoader.getAllShortcuts();
        // Set during the background step and read by deliverResult on the main thread, so
        // deliverResult depends on this method having run first.
        listener = launcher.shortcutInitializer;
        // Stored items without a current match were removed; matched ones are taken off the current list
        for (ShortcutInfoCompat stored : storedItems) {
            Tracer.log("user: %s", Long.valueOf(stored.getUser()));
            int matchIndex = -1;
            int i = 0;
            for (ShortcutInfoCompat current : currentItems) {
                if (!stored.getId().equals(current.getId()) || !stored.getPackageName().equals(current.getPackageName()) || stored.getUser() != current.getUser()) {
                    i++;
                    continue;
                }
                if (stored.getLastModified() != current.getLastModified()) {
                    Tracer.log("updated: %s", current);
                    changedItems.add(current);
                }
                matchIndex = i;
                break;
            }
            if (matchIndex >= 0) {
                // Removing the match means that whatever stays in currentItems after the loop is a
                // shortcut with no stored row, and so a new one.
                currentItems.remove(matchIndex);
            } else {
                Tracer.log("removed: %s", stored);
                changedItems.add(stored);
            }
        }
        if (!currentItems.isEmpty()) {
            Tracer.log("added: %s", currentItems);
            changedItems.addAll(currentItems);
        }
        // Only the package and user of each changed item are kept. Several changes in one package
        // give several entries, all passed to the UniqueList.
        for (ShortcutInfoCompat item : changedItems) {
            changedPackages.add(new ShortcutEntry(item.getPackageName(), item.getUser()));
        }
        Tracer.log("packagesWithChangedNSCs: %s", changedPackages);
        return new ChangeResult(changedPackages);
    }

    /**
     * Runs on the main thread with the background result and hands the package list to the
     * listener captured in computeChangedPackages.
     */
    protected void deliverResult(ChangeResult result) {
        super.onPostExecute(result);
        listener.onShortcutsChanged(result.packages);
    }

    @Override
    protected ChangeResult doInBackground(ChangeParams... params) {
        return computeChangedPackages(params);
    }

    @Override
    protected void onPostExecute(ChangeResult result) {
        deliverResult(result);
    }

    public static class ChangeParams {
        protected final AppComponents launcher;

        public ChangeParams(AppComponents components) {
            this.launcher = components;
        }
    }

    public static class ChangeResult {
        public final UniqueList<ShortcutEntry> packages;

        public ChangeResult(UniqueList<ShortcutEntry> packages) {
            this.packages = packages;
        }
    }
}
