package unnamed;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.util.AppItem;
import dralalio.launcher.util.LauncherUtils;
import dralalio.launcher.util.ShortcutEntry;
import dralalio.launcher.util.UniqueList;

import java.util.HashMap;
import java.util.Map;

public class ShortcutInitializer {

    private AppComponents launcher;

    private ShortcutIconLoader shortcutHelper;

    private boolean initialized;

    private SharedPreferences prefs;

    /**
     * The counts are keyed by AppItem. The setter replaces the map reference instead of copying
     * the entries.
     */
    private Map<AppItem, Integer> shortcutCounts = new HashMap<>();

    public void attach(AppComponents launcher) {
        this.launcher = launcher;
        shortcutHelper = launcher.shortcutIconLoader;
        prefs = PreferenceManager.getDefaultSharedPreferences(launcher.context);
    }

    public Map<AppItem, Integer> getShortcutCounts() {
        return shortcutCounts;
    }

    public void onCountsLoaded(Map<AppItem, Integer> shortcutCounts) {
        this.shortcutCounts = shortcutCounts;
    }

    public void refresh() {
        ShortcutCountLoadTask.CountParams params = new ShortcutCountLoadTask.CountParams(launcher);
        new ShortcutCountLoadTask().execute(params);
    }

    /**
     * Runs at most once until startLoading is called. The initialized flag is set as soon
     * as a task is started, not when the task finishes. On API 25 and later, an
     * already-initialized store only checks for package changes. Below API 25, nothing runs once
     * the flag is set.
     */
    public void load() {
        if (!initialized && shortcutHelper.hasShortcutPermission()) {

            if (LauncherUtils.isApi25OrLater) {
                final boolean initNShortcuts = prefs.getBoolean("dralalio.launcher.key.N_SHORTCUTS_INITIALIZED", false);
                if (initNShortcuts) {
                    PackageChangeDetector.ChangeParams params = new PackageChangeDetector.ChangeParams(launcher);
                    new PackageChangeDetector().execute(params);
                } else {
                    runInitialSetup();
                }

            } else {
                final boolean init = prefs.getBoolean("dralalio.launcher.key.BP_APP_SHORTCUTS_INITIALIZED", false);
                if (!init) {
                    runInitialSetup();
                }
            }
            initialized = true;
        }
    }

    private void runInitialSetup() {
        ShortcutLoadTask.LoadParams params = new ShortcutLoadTask.LoadParams(launcher);
        new ShortcutLoadTask().execute(params);
    }

    /**
     * apply() writes to disk asynchronously but updates the in-memory preferences at once. The
     * load call that follows therefore sees both flags as false and starts a full
     * load.
     */
    public void startLoading() {
        SharedPreferences.Editor editor = prefs.edit()
                .putBoolean("dralalio.launcher.key.N_SHORTCUTS_INITIALIZED", false)
                .putBoolean("dralalio.launcher.key.BP_APP_SHORTCUTS_INITIALIZED", false);
        editor.apply();

        initialized = false;
        load();
    }

    /**
     * Only the flag for the current API level is set. The load result itself is not examined here.
     */
    public void onLoadComplete(ShortcutLoadTask.LoadResult result) {
        String key = LauncherUtils.isApi25OrLater ? "dralalio.launcher.key.N_SHORTCUTS_INITIALIZED"
                : "dralalio.launcher.key.BP_APP_SHORTCUTS_INITIALIZED";
        prefs.edit()
                .putBoolean(key, true)
                .apply();
    }

    public void onShortcutsChanged(UniqueList<ShortcutEntry> changed) {
        Tracer.log("onNShortcutsChanged: %s", changed);
        // When the system is not ready or the list is empty, the changes are dropped rather than
        // queued for later.
        if (launcher.systemState.isReady() && !changed.isEmpty()) {
            ShortcutCountUpdateTask.UpdateParams params = new ShortcutCountUpdateTask.UpdateParams(launcher, changed);
            new ShortcutCountUpdateTask().execute(params);
        }
    }
}
