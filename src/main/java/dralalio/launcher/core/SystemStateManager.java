/*
 * Decides at startup between a first start and a normal start, tracks the stored version code for
 * preference migrations, and keeps a locales-plus-SDK string to spot system changes. The
 * constructor reads the boot state and version from preferences. Through runDbUpdate it then
 * builds all components and starts DatabaseMigrationTask. A first start also creates a
 * BootController and suspends the mode controller. onAppStart wires the screens later. refresh
 * marks the database loaded, and isReady needs both a load and no BootController.
 */
package dralalio.launcher.core;

import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import dralalio.launcher.ui.FirstStartScreen;
import dralalio.launcher.ui.HomeActivity;
import dralalio.launcher.util.LauncherUtils;
import dralalio.launcher.util.SwitchCaseException;

import java.util.Locale;

import unnamed.AppUpdateTask;
import unnamed.BootController;
import unnamed.DatabaseMigrationTask;
import unnamed.ItemUpdateTask;
import unnamed.RemoteConfigHelper;

public class SystemStateManager {

    /**
     * Static, so it spans instances. When true, a stored boot state of 1 falls through to a fresh
     * start, and the value is passed to BootController.
     */
    private static boolean sRebootPending = false;

    private AppComponents components;
    private SharedPreferences preferences;

    /**
     * bootState comes from preferences and must be 0 or 1; any other value makes the constructor
     * throw SwitchCaseException.
     */
    private final int targetVersion, bootState;
    private final int storedVersion;

    /**
     * Set only by onAppStart. refresh reloads modes only when onAppStart has already run before
     * the first load.
     */
    private boolean dirty;
    // Set once the database has been opened and migrated.
    private boolean loaded;
    private BootController bootController;
    /**
     * Defaults to the current state when nothing is saved, so a first run reports no change.
     */
    private String savedSystemState;

    public SystemStateManager(AppComponents components) {
        this.components = components;
        this.preferences = components.preferences;
        this.savedSystemState = preferences.getString("dralalio.launcher.key.SYSTEM_STATE",
                currentSystemState());

        this.bootState = preferences.getInt("dralalio.launcher.key.BOOT_STATE", 0);

        // Current version code
        this.targetVersion = 134;
        // A stored 0 means no version was ever written. For example, a fresh install records 134
        // and skips migration, while a stored 120 stays 120 and later triggers migrate(120, 134).
        int version = preferences.getInt("dralalio.launcher.key.VERSION_NAME", 0);
        if (version == 0) {
            version = targetVersion;
            preferences.edit().putInt("dralalio.launcher.key.VERSION_NAME", targetVersion).apply();
        }
        this.storedVersion = version;

        // State 1 is a normal start unless a reboot is pending. State 0, and 1 with a pending
        // reboot, start fresh.
        switch (bootState) {
            case 1:
                if (!sRebootPending) {
                    runDbUpdate();
                    break;
                }
                // otherwise start fresh
            case 0:
                initFresh();
                break;

            default:
                throw new SwitchCaseException(bootState);
        }
    }

    /**
     * The FirstStartScreen is not kept; constructing it is enough, and only while a BootController
     * exists.
     */
    public void showIfNeeded(HomeActivity activity) {
        if (bootController != null) {
            new FirstStartScreen(components, activity, bootController);
        }
    }

    public BootController getBootController() {
        return bootController;
    }

    public void setBootController(BootController bootController) {
        this.bootController = bootController;
    }

    /**
     * Each step tests from against its own threshold, so a jump over several versions runs every
     * step that applies. from = 120 removes the usage count, reapplies the most-used limit, may
     * move the shortcut flag and starts an item update. All edits are applied once, together with
     * the new version.
     */
    public void migrate(int from, int to) {
        SharedPreferences.Editor editor = preferences.edit();
        if (from <= 119) {
            editor.remove("dralalio.launcher.key.HIGH_USAGE_COUNT");
        }
        if (from <= 120) {
            components.mostUsedAppsManager.setLimitMostUsedApps(
                    preferences.getBoolean("dralalio.launcher.key.LIMIT_MOST_USED_APPS", false));
        }
        // Only below API 25, where an earlier N-shortcuts flag is moved to the BP key and cleared.
        if (from <= 125 && !LauncherUtils.isApi25OrLater
                && preferences.getBoolean("dralalio.launcher.key.N_SHORTCUTS_INITIALIZED", false)) {
            editor.putBoolean("dralalio.launcher.key.BP_APP_SHORTCUTS_INITIALIZED", true)
                    .putBoolean("dralalio.launcher.key.N_SHORTCUTS_INITIALIZED", false);
        }
        if (from <= 132) {
            ItemUpdateTask.start(components, 1);
        }
        editor.putInt("dralalio.launcher.key.VERSION_NAME", to);
        editor.apply();
    }

    /**
     * Order matters here. modeController exists only after runDbUpdate has built the components,
     * so suspending it must follow.
     */
    public void initFresh() {
        setBootController(new BootController(components, sRebootPending));
        runDbUpdate();
        components.modeController.setSuspended(true);
    }

    /**
     * Starts a new first start with the reboot flag set, without rebuilding components.
     */
    public void reset() {
        setBootController(new BootController(components, true));
        bootController.launcher.modeController.setSuspended(true);
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * Called when the database is open and migrated, and again after each ranking run: on the first
     * call, the screens that onAppStart has already built take the loaded items.
     */
    public void refresh() {
        // When refresh arrives before onAppStart, dirty is false, so it only sets loaded;
        // onAppStart's own modeController.refresh then follows.
        if (dirty && !loaded) {
            components.modeController.refresh(components);
            components.modeController.selectMode(components.modeController.getMode(), true);
        }
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Ready once the database is loaded and no first start is running; changes that arrive before
     * are left to the first start's own indexing.
     */
    public boolean isReady() {
        return loaded && bootController == null;
    }

    /**
     * initComponents must finish first because the migration task receives the populated
     * components.
     */
    private void runDbUpdate() {
        components.initComponents();
        new DatabaseMigrationTask().execute(components);
    }

    public void onAppStart() {
        // Set first so that a later refresh knows the screens already exist and reloads them.
        dirty = true;
        // Migrations run only when no boot controller exists and the stored version differs.
        if (bootController == null && storedVersion != targetVersion) {
            migrate(storedVersion, targetVersion);
        }

        components.scrollManager.updateVisibility();
        components.modeController.refresh(components);
        // A normal start selects mode 0 here; during a first start the BootController drives what
        // follows.
        if (bootController == null) {
            components.modeController.selectMode(0, true);
        }
        components.tileLongPressHandler.init();
        components.broadcastManager.init(components);
        components.homeController.sendMenuAction(25);

        if (bootController != null) {
            bootController.startBoot();
        } else {
            components.themeProvider.loadSavedState();
            AppUpdateTask.start(components);
            components.shortcutInitializer.load();
            components.legacyShortcuts.migrate();
        }
        // These three run on both paths.
        components.themeProvider.update();
        components.notificationHandler.update();
        RemoteConfigHelper.fetchRemoteConfig(components);
    }

    /**
     * Compares only and does not save, so saveSystemState must be called separately to stop the
     * change being reported again.
     */
    public void refreshOnLocaleChange() {
        if (hasSystemStateChanged()) {
            ItemUpdateTask.start(components, 1);
        }
    }

    /**
     * A stored 0 means unset, so the current time is written and returned.
     */
    public long getLastUpdatedDbTime() {
        long time = preferences.getLong("dralalio.launcher.key.LAST_UPDATED_DB_TIME", 0);
        if (time == 0) {
            time = markDbUpdated();
        }
        return time;
    }

    public long markDbUpdated() {
        long time = System.currentTimeMillis();
        preferences.edit().putLong("dralalio.launcher.key.LAST_UPDATED_DB_TIME", time).apply();
        return time;
    }

    public boolean hasSystemStateChanged() {
        return !TextUtils.equals(currentSystemState(), savedSystemState);
    }

    public void saveSystemState() {
        savedSystemState = currentSystemState();
        preferences.edit().putString("dralalio.launcher.key.SYSTEM_STATE", savedSystemState).apply();
    }

    /**
     * On API 24 and later this gives something like "en-US,fr-FR,29"; earlier releases give one
     * default locale such as "en_US,23".
     */
    public String currentSystemState() {
        String locales;
        if (LauncherUtils.isApi24OrLater) {
            locales = components.context.getResources().getConfiguration().getLocales().toLanguageTags();
        } else {
            locales = Locale.getDefault().toString();
        }
        return locales + "," + Build.VERSION.SDK_INT;
    }
}
