/*
 * Brings the stored app rows for a given list of package and user entries in line with the
 * activities the system reports now. This runs as an AsyncTask. First, each entry's activities are
 * gathered, and stored rows that no longer match any of them are deleted from the database and
 * from the item store. Next, every gathered activity is turned into an entity and either inserted
 * as a new row or used to update the existing one, keeping its id, ranks and any user-set label or
 * icon. Before API 25, imported shortcuts are also inserted or updated. The inserted, updated and
 * removed items, together with a batch of update actions, go back through SyncOutput to the
 * ShortcutIconLoader on the UI thread.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.os.AsyncTask;
import android.os.UserHandle;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.imported.ShortcutInfoBase;
import dralalio.launcher.util.AppItem;
import dralalio.launcher.util.LauncherUtils;
import dralalio.launcher.util.ShortcutEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class AppSyncTask extends AsyncTask<AppSyncTask.SyncInput, Void, AppSyncTask.SyncOutput> {
    /**
     * Set during the background step and read again in onPostExecute. The result is delivered to
     * whichever loader the last sync used.
     */
    private ShortcutIconLoader packageSource;

    public static class SyncInput {
        protected final AppComponents launcher;
        protected final List<ShortcutEntry> packages;

        public SyncInput(AppComponents launcher, List<ShortcutEntry> packages) {
            this.launcher = launcher;
            this.packages = packages;
        }
    }

    /**
     * hasChanges is true when stale rows were removed, new rows were inserted, or an existing
     * row's final label differs from its stored one.
     */
    public static class SyncOutput {
        public SyncInput input;
        public List<AppInfoItem> insertedEntries;
        public List<ItemInfo> insertedItems;
        public List<ItemInfo> updatedItems;
        public List<ItemInfo> removedItems;
        public ActionBatch changes;
        public final boolean hasChanges;

        public SyncOutput(SyncInput input, List<AppInfoItem> insertedEntries, List<ItemInfo> insertedItems,
                          List<ItemInfo> updatedItems, List<ItemInfo> removedItems,
                          ActionBatch changes, boolean hasChanges) {
            this.input = input;
            this.insertedEntries = insertedEntries;
            this.insertedItems = insertedItems;
            this.updatedItems = updatedItems;
            this.removedItems = removedItems;
            this.changes = changes;
            this.hasChanges = hasChanges;
        }
    }

    protected SyncOutput syncPackages(SyncInput... params) {
        SyncInput input = params[0];
        AppComponents launcher = input.launcher;
        DataBaseHolder storage = launcher.database;
        packageSource = launcher.shortcutIconLoader;
        // Precondition: the launcher's system state must be loaded first. Otherwise the background
        // step throws and nothing is synced.
        if (!launcher.systemState.isLoaded()) throw new RuntimeException("DB not loaded");
        boolean hasChanges = false;

        AppEntityDao appInfoDAO = storage.getAppInfoDAO();
        storage.getShortcutEntityDAO();

        Context context = launcher.context;
        List<ShortcutEntry> packageUsers = input.packages;

        List<AppInfoItem> newItems = new ArrayList<>();
        List<AppEntity> newEntries = new ArrayList<>();
        ArrayList<AppEntity> oldEntries = new ArrayList<>();

        context.getPackageManager();

        List<LauncherActivityInfo> allActivities = new ArrayList<>();
        for (ShortcutEntry pack : packageUsers) {
            UserHandle userHandle = launcher.userRegistry.getUserForSerial(pack.getUserId());

            // A user serial with no UserHandle gives an empty activity list. Every stored row for
            // that package and user then counts as stale and is removed below.
            List<LauncherActivityInfo> infoList = userHandle == null ? Collections.<LauncherActivityInfo>emptyList() : packageSource.getActivityList(pack.getPackageName(), userHandle);
            Tracer.debug("packageUser: " + pack + " activityList: " + infoList);
            allActivities.addAll(infoList);

            List<AppItem> appItems = new ArrayList<>(infoList.size());
            {
                for (LauncherActivityInfo info : infoList) {
                    AppItem item = LauncherUtils.toLauncherItem(info);
                    appItems.add(item);
                }
            }

            AppEntity[] entities = appInfoDAO.findEntities(pack.getPackageName(), pack.getUserId());
            for (AppEntity entityOld : entities) {
                AppItem appItem = LauncherUtils.wrapModelItem(launcher, entityOld);

                // Membership is decided by AppItem equality between the stored row's wrapped item
                // and the items built from the live activities.
                if (!appItems.contains(appItem)) {
                    oldEntries.add(entityOld);
                }
            }
        }

        List<ItemInfo> removedItems;
        if (!oldEntries.isEmpty()) {
            hasChanges = true;
            // The stale entries are deleted, and only then are they looked up in the
            // widget manager and removed from it.
            appInfoDAO.deleteAll(oldEntries);
            removedItems = new ArrayList<>(oldEntries.size());
            {
                for (AppEntity entry : oldEntries) {
                    // Rows with no item in the store are left out of removedItems. They are still
                    // passed to removeItems below.
                    AppInfoItem appInfoItem = launcher.itemStore.getItem(entry.id);
                    if (appInfoItem != null)
                        removedItems.add(appInfoItem);
                }
            }
            launcher.itemStore.removeItems(oldEntries);
        } else {
            removedItems = Collections.emptyList();
        }

        IconCache iconCache = new IconCache(launcher);

        for (LauncherActivityInfo info : allActivities) {
            // All entities here are created with rank 0. An existing row's rank is copied back in
            // the update branch. A null entity skips both the database work and the shortcut
            // import for that activity.
            AppEntity entity = iconCache.createEntry(info, 0);
            if (entity == null) {
                continue;
            }
            // An existing row is matched by package, class name and user.
            AppEntity entityOld = appInfoDAO.findEntity(entity.packageName, entity.className, entity.user);
            if (entityOld == null) {
                Tracer.debug("insert: %s", entity.label);
                try {
                    appInfoDAO.insert(entity);
                    // The new id is taken from findId on the same three keys, not from an
                    // id returned by the insert.
                    entity.id = appInfoDAO.findId(entity.packageName, entity.className, entity.user);
                    AppInfoItem appInfoItem = new AppInfoItem(launcher, entity);
                    newItems.add(appInfoItem);
                } catch (Exception e) {
                    ErrorReporter.logException(e);
                }
            } else {
                // Copying the id, added date and both ranks from the old row keeps the app's
                // identity and ordering across refreshes.
                entity.id = entityOld.id;
                entity.addedToDBDate = entityOld.addedToDBDate;
                entity.usageRank = entityOld.usageRank;
                entity.rank = entityOld.rank;
                // keep a manually set label
                if ((entityOld.flags & 0x20) != 0) {
                    entity.flags |= 0x20;
                    entity.label = entityOld.label;
                    entity.normalizedLabel = entityOld.normalizedLabel;
                }
                // keep a manually set icon
                if ((entityOld.flags & 0x40) != 0) {
                    entity.flags |= 0x40;
                    entity.icon = entityOld.icon;
                }
                // This check runs after a manual label has been copied back, so a kept manual
                // label never counts as a change. An icon change alone does not set hasChanges
                // either. Example: stored label "Mail", activity label "Email", no manual flag:
                // the label changed, so hasChanges becomes true.
                if (!Objects.equals(entity.label, entityOld.label)) {
                    hasChanges = true;
                }
                Tracer.debug("update: %s", entity.label);
                Tracer.debug("update entityOld flags: %s", entityOld.flags);
                Tracer.debug("update entity flags: %s", entity.flags);
                try {
                    // The entity is passed to update and then queued in newEntries. The queued
                    // entity is what builds the UpdateItemAction further below.
                    appInfoDAO.update(entity);
                    newEntries.add(entity);
                } catch (Exception e) {
                    ErrorReporter.logException(e);
                }
            }

            // Only before API 25 are imported shortcuts looked up for the component and stored.
            // Rows are matched by package name, shortcut id and the launcher's own user serial.
            if (!LauncherUtils.isApi25OrLater) {
                ComponentName component = new ComponentName(entity.packageName, entity.className);
                List<ShortcutInfoCompat> nscInterfaceList = ImportedShortcutSource.getImportedShortcuts(launcher, component);
                Tracer.debug("nscInterfaceList: %s", nscInterfaceList);
                ShortcutDao nShortcutDAO = storage.getNShortcutDAO();
                if (!nscInterfaceList.isEmpty()) {
                    for (ShortcutInfoCompat nscInfo : nscInterfaceList) {
                        NscEntity nscEntity = EntityFactory.createItemRecord((ShortcutInfoBase) nscInfo, launcher, 0);
                        if (nscEntity == null) continue;

                        // An id above zero is used as the row id for the update. Zero or less
                        // leads to an insert.
                        int primaryKey = nShortcutDAO.findShortcutId(nscEntity.packageName, nscEntity.shortcutId, launcher.userRegistry.getMySerialNumber());
                        if (primaryKey > 0) {
                            try {
                                nscEntity.id = primaryKey;
                                nShortcutDAO.updateShortcut(nscEntity);
                                Tracer.debug("updated: %s", nscEntity.shortLabel);
                            } catch (Exception e) {
                                ErrorReporter.logException(e);
                            }
                        } else {
                            try {
                                nShortcutDAO.insertShortcut(nscEntity);
                                Tracer.debug("insert: %s", nscEntity.shortLabel);
                            } catch (Exception e) {
                                ErrorReporter.logException(e);
                            }
                        }
                    }
                }
            }
        }

        List<ItemInfo> insertedItems;
        // Inserted items are handed to the item store before updates are gathered. insertedItems
        // is a copy of newItems typed as ItemInfo. newItems itself is returned as insertedEntries.
        if (!newItems.isEmpty()) {
            hasChanges = true;
            launcher.itemStore.updateItems(newItems);
            insertedItems = new ArrayList<>(newItems.size());
            insertedItems.addAll(newItems);
        } else {
            insertedItems = Collections.emptyList();
        }

        // Update actions are only built for entities whose id still has an item in the store. They
        // are collected in changes and not run here.
        List<ItemInfo> updatedItems = new ArrayList<>(newEntries.size());
        ActionBatch changes = new ActionBatch(newEntries.size());
        for (AppEntity entity : newEntries) {
            AppInfoItem appInfoItem = launcher.itemStore.getItem(entity.id);
            if (appInfoItem != null) {
                ActionBatch.UpdateItemAction action = new ActionBatch.UpdateItemAction(appInfoItem, entity);
                changes.add(action);
                updatedItems.add(appInfoItem);
            }
        }

        return new SyncOutput(input, newItems, insertedItems, updatedItems, removedItems, changes, hasChanges);
    }

    @Override
    protected SyncOutput doInBackground(SyncInput... params) {
        return this.syncPackages(params);
    }

    @Override
    protected void onPostExecute(SyncOutput result) {
        super.onPostExecute(result);
        // Runs on the UI thread with the result of this sync.
        packageSource.onInsertToDBFinished(result);
    }
}
