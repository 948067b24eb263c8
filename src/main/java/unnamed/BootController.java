/*
 * Drives the boot sequence and reports it through LiveData. startBoot may launch FirstStartTask,
 * which calls back onLoaded. onLoaded saves system state, posts finishedLive and starts sorting
 * and the theme and shortcut work. finishBoot then shows the home screen and detaches this
 * controller from systemState.
 */
package unnamed;

import androidx.lifecycle.MutableLiveData;

import dralalio.launcher.core.AppComponents;

public class BootController {
    public final MutableLiveData<Float> progressLive = new MutableLiveData<>();
    public final MutableLiveData<Boolean> finishedLive = new MutableLiveData<>();

    public AppComponents launcher;
    private final boolean isFirstBoot;

    public BootController(AppComponents launcher, boolean isFirstBoot) {
        this.launcher = launcher;
        this.isFirstBoot = isFirstBoot;
    }

    public boolean isFirstBoot() {
        return isFirstBoot;
    }

    public void startBoot() {
        if (!isFirstBoot) {
            FirstStartTask.start(launcher, this);
        }
    }

    public void onLoaded(FirstStartTask.FirstStartOutput output) {
        // FirstStartTask began an update; the apps now carry the current locale's labels.
        launcher.systemState.saveSystemState();
        // setValue notifies observers at once, so they see boot finished before the sort and
        // loaders below are even started.
        finishedLive.setValue(true);
        new SortTask().execute(new SortTask.SortInput(launcher));
        launcher.themeProvider.setReady(true);
        launcher.shortcutInitializer.startLoading();
        launcher.shortcutInitializer.refresh();
        launcher.legacyShortcuts.migrate();
    }

    public void finishBoot() {
        ModeController mode = launcher.modeController;
        mode.onEnterMode();
        if (!isFirstBoot) {
            // collectPinnedApps reads the checked tiles now in the adapter, so this must run
            // before selectMode below replaces those tiles.
            launcher.feedRegistry.favorites.setItems(mode.collectPinnedApps());
            launcher.analyticsLogger.logFavoriteAdded(launcher.feedRegistry.favorites.getItems().size());
            launcher.preferences.edit().putInt("dralalio.launcher.key.BOOT_STATE", 1).apply();
        }
        // The mode controller is unsuspended first, and force is true, so the switch to home goes
        // through even if home is already current.
        mode.setSuspended(false);
        mode.selectMode(HomeScreen.SCREEN_TYPE, true);
        launcher.systemState.setBootController(null);
    }
}
