/*
 * Reconciles the launcher's stored app rows with the activities currently installed, off the main
 * thread, and hands the differences to ShortcutIconLoader. doInBackground treats every installed
 * launcher activity as a candidate for insert or replace. It then drops candidates whose stored
 * row is still current, and collects stored rows whose activity is gone for removal. onPostExecute
 * runs applyUpdate on the main thread, which sets the restoring state and dispatches removals
 * before inserts. start() is the entry point and creates a new task on each call, because an
 * AsyncTask instance can execute only once.
 */
package unnamed;

import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.util.HomeActivityHolder;
import dralalio.launcher.util.LauncherUtils;
import dralalio.launcher.util.ProfileAppItem;
import dralalio.launcher.util.ShortcutEntry;
import dralalio.launcher.util.UniqueList;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class AppUpdateTask extends AsyncTask<AppUpdateTask.UpdateParams, Void, AppUpdateTask.UpdateResult> {
    public static void start(AppComponents appComp) {
        AppUpdateTask task = new AppUpdateTask();
        task.execute(new UpdateParams(appComp));
    }

    protected static class UpdateParams {
        AppComponents launcher;
        public UpdateParams(AppComponents launcher) {
            this.launcher = launcher;
        }
    }

    @Override
    protected UpdateResult doInBackground(final UpdateParams... params) {
        AppComponents appComp = params[0].launcher;
        Context context = appComp.context;
        ShortcutIconLoader shortcutIconLoader = appComp.shortcutIconLoader;
        final PackageManager pm = context.getPackageManager();
        final boolean mediaIsMounted = LauncherUtils.isExternalStorageMounted(context);
        // A stored row counts as current only if its version code is unchanged and it was last
        // updated at or after this time.
        long lastUpdateTime = appComp.systemState.getLastUpdatedDbTime();

        CheckForUpdateAppEntity[] storedApps = appComp.database.getAppInfoDAO().getUpdateCheckEntities();
        HashSet<ProfileAppItem> insertReplace = new HashSet<>();
        HashSet<ProfileAppItem> remove = new HashSet<>();

        UserRegistry userRegistry = appComp.userRegistry;
        final List<LauncherActivityInfo> activities = shortcutIconLoader.getAllActivities();
        HashMap<ProfileAppItem, LauncherActivityInfo> activityMap = new HashMap<>(activities.size());
        for (LauncherActivityInfo info : activities) {
            ProfileAppItem item = LauncherUtils.wrapProfileItem(userRegistry, info);
            // The home activity is left out of both the candidate set and the lookup map, so a
            // stored row for it is treated as gone.
            if (HomeActivityHolder.homeActivity.equals(info.getComponentName())) {
                continue;
            }
            insertReplace.add(item);
            activityMap.put(item, info);
        }

        boolean hasSkipped = false;

        for (CheckForUpdateAppEntity dbEntry : storedApps) {
            String packageName = dbEntry.packageName;
            ProfileAppItem item = new ProfileAppItem(packageName, dbEntry.className, dbEntry.user);
            // The lookup depends on ProfileAppItem equality: the key built from the stored
            // package, class and user must match the one wrapped from the installed activity.
            if (activityMap.get(item) == null) {
                // app was deleted or is not checked because media is not mounted
                if (((dbEntry.flags & 2) != 0) && !mediaIsMounted) {
                    // Rows with flag bit 2 can't be checked while external storage is unmounted.
                    // They are kept rather than removed, and hasSkipped later puts the loader into
                    // its restoring state.
                    hasSkipped = true;
                } else {
                    remove.add(item);
                }
            } else {

                int versionCode = IconCache.getVersionCode(pm, packageName);
                // Example: stored versionCode 5 and lastUpdatedDate 1000, installed version 5,
                // lastUpdateTime 900. The row is current and drops out of insertReplace. A
                // different installed version, or a lastUpdateTime of 1100, keeps it queued for
                // replacement.
                if (dbEntry.versionCode == versionCode && lastUpdateTime <= dbEntry.lastUpdatedDate) {
                    insertReplace.remove(item);
                }
            }
        }
        Tracer.debug("updateDBTaskFinished: insertReplace" + insertReplace + " remove: " + remove);
        return new UpdateResult(appComp, insertReplace, remove, hasSkipped);
    }

    @Override
    protected void onPostExecute(final UpdateResult result) {
        applyUpdate(result);
    }

    protected void applyUpdate(final UpdateResult result) {
        HashSet<ProfileAppItem> insertReplace = result.toInsert;
        HashSet<ProfileAppItem> remove = result.toRemove;
        AppComponents appComp = result.launcher;
        ShortcutIconLoader shortcutIconLoader = appComp.shortcutIconLoader;

        // Set even when nothing is dispatched, so the restoring state is cleared on any run where
        // no row was skipped.
        shortcutIconLoader.setRestoring(result.hasSkipped);
        if (remove.size() > 0) {
            final UniqueList<ShortcutEntry> targetSet = toKeySet(remove);
            // Removals are dispatched with code 2 before inserts with code 1, each after
            // conversion to a ShortcutEntry list.
            shortcutIconLoader.dispatchPackages(targetSet, 2);
        }
        if (insertReplace.size() > 0) {
            final UniqueList<ShortcutEntry> targetSet = toKeySet(insertReplace);
            shortcutIconLoader.dispatchPackages(targetSet, 1);
        }
    }

    public static class UpdateResult {
        protected boolean hasSkipped;
        protected HashSet<ProfileAppItem> toInsert;
        protected HashSet<ProfileAppItem> toRemove;
        protected AppComponents launcher;
        public UpdateResult(AppComponents launcher, HashSet<ProfileAppItem> toInsert,
                            HashSet<ProfileAppItem> toRemove, boolean hasSkipped) {
            this.launcher = launcher;
            this.toInsert = toInsert;
            this.toRemove = toRemove;
            this.hasSkipped = hasSkipped;
        }
    }

    /**
     * Converts each item through toShortcutEntry into a UniqueList; an empty collection gives an
     * empty list.
     */
    public static UniqueList<ShortcutEntry> toKeySet(Collection<ProfileAppItem> list) {
        final UniqueList<ShortcutEntry> targetSet = new UniqueList<>();
        for (ProfileAppItem item : list) {
            targetSet.add(item.toShortcutEntry());
        }
        return targetSet;
    }
}
