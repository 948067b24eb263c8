/*
 * Deletes the database rows of packages removed for a given user, then removes the matching items
 * from the in-memory store. For each package and user entry, app row ids are gathered and deleted,
 * along with the shortcut row ids stored for that package. Each id is recorded as a CompositeKey:
 * app rows use 0 as the second part and shortcuts use 5. The keys are turned into ItemInfos before
 * the store deletes them, and that list reaches the ShortcutIconLoader on the UI thread.
 */
package unnamed;

import android.os.AsyncTask;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.savesystem.sql.CompositeKey;
import dralalio.launcher.util.ShortcutEntry;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("MismatchedQueryAndUpdateOfCollection")
public class RemoveItemsTask extends AsyncTask<RemoveItemsTask.RemoveInput, Void, RemoveItemsTask.RemoveOutput> {
    /**
     * Set during the background step. onPostExecute skips delivery if it was never set.
     */
    private ShortcutIconLoader model;

    public static class RemoveInput {
        protected final AppComponents launcher;
        protected final List<ShortcutEntry> packageUsers;

        public RemoveInput(AppComponents launcher, List<ShortcutEntry> packageUsers) {
            this.launcher = launcher;
            this.packageUsers = packageUsers;
        }
    }

    public class RemoveOutput {
        public List<ItemInfo> itemsToRemove;

        public RemoveOutput(List<ItemInfo> itemsToRemove) {
            this.itemsToRemove = itemsToRemove;
        }

        @Override
        public String toString() {
            return "Output{" +
                    "infoListToRemove=" + itemsToRemove +
                    '}';
        }
    }

    protected RemoveOutput removeItems(RemoveInput... params) {
        RemoveInput input = params[0];
        AppComponents launcher = input.launcher;
        model = launcher.shortcutIconLoader;
        DataBaseHolder db = launcher.database;
        AppEntityDao aDao = db.getAppInfoDAO();
        OcEntityDao ocDao = db.getOcDAO();
        db.getShortcutEntityDAO();
        db.getWidgetDAO();
        ShortcutDao nShortcutDao = db.getNShortcutDAO();
        List<ShortcutEntry> packageUsers = input.packageUsers;
        List<CompositeKey> removedKeys = new ArrayList<>();

        for (ShortcutEntry packageUser : packageUsers) {
            String packageName = packageUser.getPackageName();
            long userSerial = packageUser.getUserId();

            // Each try block is separate. A failure in the app step still lets the shortcut step
            // and the remaining packages run. Keys are recorded before deletion, so ids whose
            // delete throws are still reported and removed from the store.
            try {
                int[] appIds = aDao.findIds(packageName, userSerial);
                for (int appId : appIds) {
                    removedKeys.add(new CompositeKey(appId, 0));
                }
                aDao.removeByIds(appIds);
                // The same app ids are handed to resetIds on the oc table.
                ocDao.resetIds(appIds);
            } catch (Exception e) {
                ErrorReporter.logException(e);
            }
            try {
                int[] shortcutIds = nShortcutDao.getShortcutIdsForPackage(packageName, userSerial);
                for (int shortcutId : shortcutIds) {
                    removedKeys.add(new CompositeKey(shortcutId, 5));
                }
                nShortcutDao.deleteByIds(shortcutIds);
            } catch (Exception e) {
                ErrorReporter.logException(e);
            }
        }

        // This runs before deleteEntities, while the store still holds the items for these keys.
        List<ItemInfo> infoListToRemove = launcher.itemStore.convertEntities(removedKeys);

        launcher.itemStore.deleteEntities(removedKeys);

        return new RemoveOutput(infoListToRemove);
    }

    @Override
    protected RemoveOutput doInBackground(RemoveInput... input) {
        return this.removeItems(input);
    }

    @Override
    protected void onPostExecute(RemoveOutput result) {
        super.onPostExecute(result);
        ShortcutIconLoader current = model;
        if (current != null) {
            current.onRemoveFromDBFinished(result);
        }
    }
}
