/*
 * Connects the platform LauncherApps service to the launcher: it registers itself for package and
 * shortcut callbacks, and wraps activity listing, app launching, and shortcut queries and
 * launches. attach must run first, because it fills the launcher, context, feed registry and
 * LauncherApps fields that the other methods read; release unregisters the callback. Package
 * events become ShortcutEntry lists handed to AppSyncTask (change type 1) or RemoveItemsTask (type
 * 2). Their results come back through onInsertToDBFinished and onRemoveFromDBFinished, which
 * update the icon pack manager and the feeds. Shortcut change callbacks are collected for one
 * second before being passed to the shortcut initializer.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.os.UserHandle;
import android.widget.Toast;

import dralalio.launcher.R;
import dralalio.launcher.core.AppComponents;
import dralalio.launcher.util.AppItem;
import dralalio.launcher.util.LauncherUtils;
import dralalio.launcher.util.ShortcutEntry;
import dralalio.launcher.util.SwitchCaseException;
import dralalio.launcher.util.UniqueList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class ShortcutIconLoader extends LauncherApps.Callback {

    private AppComponents launcher;
    private Context context;
    private LauncherApps launcherApps;
    /**
     * While true, the next onPackagesAvailable runs a full AppUpdateTask instead of syncing the
     * listed packages, and then clears this flag.
     */
    private boolean restoring;
    private FeedRegistry feeds;
    /**
     * Batch of shortcut changes waiting for flushShortcutUpdates; null when no batch is open.
     */
    private UniqueList<ShortcutEntry> pendingShortcutUpdates;

    /**
     * If the service lookup returns null, no callback is registered.
     */
    public void attach(AppComponents launcher) {
        this.launcher = launcher;
        this.context = launcher.context;
        this.feeds = launcher.feedRegistry;
        this.launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);

        if (launcherApps != null) {
            launcherApps.registerCallback(this);
        }
    }

    public void setRestoring(boolean restoring) {
        this.restoring = restoring;
    }

    /**
     * Unlike startAppDetails, this does not catch launch failures; they reach the caller.
     */
    public void startItem(AppItem item, Rect sourceBounds, Bundle opts) {
        launcherApps.startMainActivity(
                item.getComponentName(),
                item.getUserHandle(),
                sourceBounds, opts);
    }

    public List<LauncherActivityInfo> getActivityList(String packageName, UserHandle userHandle) {
        return launcherApps.getActivityList(packageName, userHandle);
    }

    /**
     * With one user, the service's list is returned directly; with several, the lists are
     * concatenated into a new list in user order.
     */
    public List<LauncherActivityInfo> getAllActivities() {
        List<UserHandle> users = launcher.userRegistry.getUserHandles();
        List<LauncherActivityInfo> result;
        if (users.size() == 1) {
            result = launcherApps.getActivityList(null, users.get(0));
        } else {
            result = new ArrayList<>();
            for (UserHandle user : users) {
                result.addAll(launcherApps.getActivityList(null, user));
            }
        }
        return result;
    }

    public LauncherActivityInfo findActivityInfo(AppItem item) {
        ComponentName component = item.getComponentName();
        // The lookup goes through launcher.shortcutIconLoader, not this instance. Null entries are
        // skipped, and null is returned when no component matches.
        List<LauncherActivityInfo> activities = launcher.shortcutIconLoader.getActivityList(component.getPackageName(), item.getUserHandle());
        for (LauncherActivityInfo activity : activities) {
            if (activity != null && Objects.equals(activity.getComponentName(), component)) {
                return activity;
            }
        }
        return null;
    }

    /**
     * Wraps one entry so that single-package callbacks take the same batch path as multi-package
     * ones.
     */
    private void dispatchChange(ShortcutEntry shortcut, int type) {
        dispatchPackages(Collections.singletonList(shortcut), type);
    }

    /**
     * All packages share the serial number of one user and go to dispatchPackages as one batch.
     */
    public void queueChange(String[] packages, UserHandle user, int changeType) {
        long serial = launcher.userRegistry.getSerialNumber(user);
        UniqueList<ShortcutEntry> shortcuts = new UniqueList<>();
        for (String packageName : packages) {
            shortcuts.add(new ShortcutEntry(packageName, serial));
        }
        dispatchPackages(shortcuts, changeType);
    }

    /**
     * Changes are dropped, not queued, while systemState is not ready. Type 1 starts a sync task
     * and type 2 a removal task; any other value throws SwitchCaseException.
     */
    public void dispatchPackages(List<ShortcutEntry> packages, int changeType) {
        if (launcher.systemState.isReady()) {
            switch (changeType) {
                case 1:
                    new AppSyncTask().execute(new AppSyncTask.SyncInput(launcher, packages));
                    break;
                case 2:
                    new RemoveItemsTask().execute(new RemoveItemsTask.RemoveInput(launcher, packages));
                    break;
                default:
                    throw new SwitchCaseException(changeType);
            }
        }
    }

    public void onInsertToDBFinished(AppSyncTask.SyncOutput output) {
        // The queued changes run before the removed and updated items are passed on to the feeds.
        output.changes.runAll();

        Tracer.log("onInsertToDBFinished: insert %s remove: %s update: %s whitelistNeedsUpdate: %s",
                output.insertedItems, output.removedItems, output.updatedItems, output.hasChanges);

        // Removed items go through onItemsRemoved, which purges them from every feed. Updated
        // items go through onItemsUpdated, which only notifies them as added.
        onItemsRemoved(output.removedItems);
        onItemsUpdated(output.updatedItems);

        // update whitelist items
        if (output.hasChanges) {
            new SortTask().execute(new SortTask.SortInput(launcher));
        }
    }

    /**
     * Only removals are reported here; a removal task triggers no update notice and no sort.
     */
    public void onRemoveFromDBFinished(RemoveItemsTask.RemoveOutput output) {
        Tracer.log("onRemoveFromDBFinished: %s", output);
        onItemsRemoved(output.itemsToRemove);
    }

    /**
     * An empty list does nothing. Otherwise the icon pack manager is told first, then each
     * non-null feed drops the items, the feeds are saved and listeners are notified, in that
     * order.
     */
    public void onItemsRemoved(List<ItemInfo> items) {
        if (!items.isEmpty()) {
            launcher.iconPackManager.onItemsRemoved(items);
            for (Feed feed : feeds.getFeedsByType()) {
                if (feed != null) {
                    feed.removeAllItems(items);
                }
            }
            feeds.saveAll();
            feeds.notifyItemsRemoved(items);
        }
    }

    public void onItemsUpdated(List<ItemInfo> items) {
        if (!items.isEmpty()) {
            feeds.notifyItemsAdded(items);
        }
    }

    /**
     * A failure to unregister is logged and swallowed so teardown continues.
     */
    public void release() {
        if (launcherApps != null) {
            try {
                launcherApps.unregisterCallback(this);
            } catch (Exception e) {
                ErrorReporter.logException(e);
            }
        }
    }

    @Override
    public void onPackageAdded(String packageName, UserHandle user) {
        // isDefaultUser only feeds the log line; packages from every user go through the same
        // sync.
        boolean isDefaultUser = user.equals(Process.myUserHandle());
        Tracer.log("onPackageAdded: " + packageName + " user: " + user + " isDefaultUser: " + isDefaultUser);
        dispatchChange(new ShortcutEntry(packageName, launcher.userRegistry.getSerialNumber(user)), 1);
    }

    @Override
    public void onPackageChanged(String packageName, UserHandle user) {
        Tracer.log("onPackageChanged: %s", packageName);
        dispatchChange(new ShortcutEntry(packageName, launcher.userRegistry.getSerialNumber(user)), 1);
    }

    @Override
    public void onPackageRemoved(String packageName, UserHandle user) {
        Tracer.log("onPackageRemoved: %s", packageName);
        dispatchChange(new ShortcutEntry(packageName, launcher.userRegistry.getSerialNumber(user)), 2);
    }

    @Override
    public void onPackagesAvailable(String[] packageName, UserHandle user, boolean removed) {
        Tracer.log("onPackagesAvailable: %s", Arrays.toString(packageName));
        if (restoring) {
            restoring = false;
            AppUpdateTask.start(launcher);
        } else {
            queueChange(packageName, user, 1);
        }
    }

    @Override
    public void onPackagesUnavailable(String[] packageName, UserHandle user, boolean removed) {
        // Only logged: unavailable packages start no task.
        Tracer.log("onPackagesUnavailable: %s", Arrays.toString(packageName));
    }

    @Override
    public void onPackagesSuspended(String[] packageNames, UserHandle user) {
        super.onPackagesSuspended(packageNames, user);
        Tracer.log("onPackagesSuspended: %s", Arrays.toString(packageNames));
    }

    /**
     * Unsuspended packages are resynced as a batch, while a suspension is only logged.
     */
    @Override
    public void onPackagesUnsuspended(String[] packageNames, UserHandle user) {
        super.onPackagesUnsuspended(packageNames, user);
        Tracer.log("onPackagesUnsuspended %s", Arrays.toString(packageNames));
        queueChange(packageNames, user, 1);
    }

    /**
     * Any failure is logged and yields null instead of propagating.
     */
    public Drawable loadIcon(ShortcutInfo shortcutInfo, int density) {
        try {
            return launcherApps.getShortcutIconDrawable(shortcutInfo, density);
        } catch (Exception e) {
            Tracer.log(e);
            return null;
        }
    }

    /**
     * Queries with flags 15, while the per-user and per-package queries use 11; 15 is 11 with bit
     * 4 added. With several users, the results are concatenated in user order.
     */
    public List<ShortcutInfoCompat> getAllShortcuts() {
        List<UserHandle> users = launcher.userRegistry.getUserHandles();
        List<ShortcutInfoCompat> result;
        // all users by default
        if (users.size() == 1) {
            result = queryShortcuts(
                    15,
                    null,
                    null,
                    null,
                    users.get(0)
            );
        } else {
            result = new ArrayList<>();
            for (UserHandle user : users) {
                result.addAll(queryShortcuts(
                        15,
                        null,
                        null,
                        null,
                        user
                ));
            }
        }
        return result;
    }

    public List<ShortcutInfoCompat> getShortcutsForUser(UserHandle user) {
        return queryShortcuts(
                11,
                null,
                null,
                null,
                user
        );
    }

    public List<ShortcutInfoCompat> getShortcutsForPackage(String packageName, UserHandle user) {
        return queryShortcuts(11, packageName, null, null, user);
    }

    /**
     * Returns an empty list before API 25 or when the query throws a security or state error.
     * activity and ids are applied only together with a package, and every caller here passes null
     * for both. Each result is wrapped in an NShortcutInfo bound to this loader.
     */
    private List<ShortcutInfoCompat> queryShortcuts(int flags, String packageName, ComponentName activity, List<String> ids, UserHandle user) {
        if (LauncherUtils.isApi25OrLater) {
            LauncherApps.ShortcutQuery query = new LauncherApps.ShortcutQuery();
            query.setQueryFlags(flags);
            if (packageName != null) {
                query.setPackage(packageName);
                query.setActivity(activity);
                query.setShortcutIds(ids);
            }

            List<ShortcutInfo> list = null;
            try {
                list = launcherApps.getShortcuts(query, user);
            } catch (SecurityException | IllegalStateException e) {
            }

            if (list == null) {
                return Collections.emptyList();
            } else {
                List<ShortcutInfoCompat> result = new ArrayList<>(list.size());
                for (ShortcutInfo info : list) {
                    result.add(new NShortcutInfo(launcher, info, this));
                }
                return result;
            }
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Reports true before API 25; a failing call is logged and reported as false.
     */
    public boolean hasShortcutPermission() {
        if (LauncherUtils.isApi25OrLater) {
            try {
                return launcherApps.hasShortcutHostPermission();
            } catch (SecurityException | IllegalStateException e) {
                ErrorReporter.logException("Failed to make shortcut manager call", e);
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Security and not-found errors show a short toast instead of propagating.
     */
    public void startAppDetails(AppItem item, Rect sourceBounds, Bundle opts) {
        try {
            launcherApps.startAppDetailsActivity(item.getComponentName(), item.getUserHandle(), sourceBounds, opts);
        } catch (SecurityException | ActivityNotFoundException e) {
            Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns false after showing the unavailable message when the platform refuses or cannot find
     * the shortcut.
     */
    public boolean startShortcut(String packageName, String shortcutId, Rect sourceBounds, Bundle startActivityOptions, UserHandle user) {
        try {
            launcherApps.startShortcut(packageName, shortcutId, sourceBounds, startActivityOptions, user);
            return true;
        } catch (SecurityException | IllegalStateException | ActivityNotFoundException e) {
            ErrorReporter.showShortcutNotAvailable(context);
            return false;
        }
    }

    /**
     * The first entry added to an empty batch schedules one flush a second later, and later
     * changes join that batch. Only an entry that add accepts can start the timer, and only while
     * it is the batch's single entry. The Handler binds to the looper of the calling thread.
     */
    @Override
    public void onShortcutsChanged(String packageName, List<ShortcutInfo> shortcuts, UserHandle user) {
        super.onShortcutsChanged(packageName, shortcuts, user);
        if (LauncherUtils.isApi25OrLater) {
            if (pendingShortcutUpdates == null) {
                this.pendingShortcutUpdates = new UniqueList<>();
            }
            // batch changes that arrive within one second
            if (pendingShortcutUpdates.add(new ShortcutEntry(packageName, launcher.userRegistry.getSerialNumber(user)))) {
                if (pendingShortcutUpdates.size() == 1) {
                    new Handler().postDelayed(this::flushShortcutUpdates, 1000L);
                }
            }
        }
    }

    /**
     * Resets the batch to null after handing it over, so the next change opens a new list and
     * starts a new timer.
     */
    private void flushShortcutUpdates() {
        launcher.shortcutInitializer.onShortcutsChanged(pendingShortcutUpdates);
        pendingShortcutUpdates = null;
    }

}
