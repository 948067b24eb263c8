package unnamed;

import dralalio.launcher.core.AppComponents;

/**
 * Passes app-wide events to the parts that react to them.
 */
public class LauncherEventBus {
    private final AppComponents launcher;

    public LauncherEventBus(AppComponents launcher) {
        this.launcher = launcher;
    }

    /**
     * The weather needs the location, so it follows the permission answer.
     */
    public void onLocationPermissionChanged(boolean granted) {
        // Granting turns the weather on and refusing turns it off, each time an answer arrives.
        launcher.weatherManager.setEnabled(granted);
    }
}
