package unnamed;

import dralalio.launcher.core.AppComponents;

/**
 * Applies the "limit most used apps" setting to the home suggestions: limited, only the first
 * suggestions (8 minus the favorites) show; otherwise every app used often enough shows too.
 */
public class MostUsedAppsManager {
    private AppComponents launcher;
    // Ranks the suggestions from the usage log, at most every two hours.
    private final RefreshScheduler scheduler = new RefreshScheduler();
    // Kept apart from the suggestions' threshold, which each ranking sets from its total.
    private boolean limit;

    /**
     * Must run before the other methods, which use launcher. The setting read here defaults to
     * unlimited.
     */
    public void attach(AppComponents launcher) {
        this.launcher = launcher;
        scheduler.setLauncher(launcher);
        limit = launcher.preferences.getBoolean("dralalio.launcher.key.LIMIT_MOST_USED_APPS", false);
    }

    /** Called each time home is shown. */
    public void refreshIfDue() {
        scheduler.refreshIfDue(false);
    }

    public void setLimitMostUsedApps(boolean limit) {
        // An unchanged value does not rebuild the home items.
        if (limit == this.limit) {
            return;
        }
        this.limit = limit;
        HomeScreen home = launcher.modeController.getHomeMode();
        // Without a home screen or its right section, only the flag changes.
        if (home != null && home.rightSection != null) {
            // The suggestions are judged again, so home adds or drops those past the first ones.
            home.replaceItems(home.rightSection.getItems());
        }
    }

    public boolean isLimitMostUsedApps() {
        return limit;
    }
}
