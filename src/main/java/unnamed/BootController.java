package unnamed;

import androidx.lifecycle.n;

import dralalio.launcher.core.AppComponents;

/**
 * Drives first-start setup and the switch into the home screen.
 */
public class BootController {
    public final n<Float> progressLive = new n<>();
    public final n<Boolean> finishedLive = new n<>();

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
        // FirstStartTask runs only when isFirstBoot is false, despite the name.
        if (!isFirstBoot) {
            FirstStartTask.start(launcher, this);
        }
    }

    public void onFirstStartFinished(FirstStartTask.FirstStartOutput output) {
        finishedLive.a(true);
        // Sorting, page readiness, loading and migration start only after setup reports back.
        new SortTask().execute(new SortTask.SortInput(launcher));
        launcher.pageManager.setReady(true);
        launcher.dataLoader.startLoading();
        launcher.dataLoader.scheduleUpdates();
        launcher.legacyShortcuts.migrate();
    }

    public void finishBoot() {
        ModeController mode = launcher.appLoader;
        mode.onEnterMode();
        if (!isFirstBoot) {
            // Favorites are seeded from the items checked during setup.
            launcher.searchManager.favorites.setItems(mode.collectPinnedApps());
            launcher.lifecycleHelper.onFavoritesCountChanged(launcher.searchManager.favorites.getItems().size());
            launcher.preferences.edit().putInt("dralalio.launcher.key.BOOT_STATE", 1).apply();
        }
        mode.setSuspended(false);
        // Forced so home is bound even if a type 0 screen is already current or suspension was
        // just lifted.
        mode.selectMode(0, true);
        launcher.systemState.setBootController((BootController) null);
    }
}
