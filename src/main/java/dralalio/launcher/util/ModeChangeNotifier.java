package dralalio.launcher.util;

import android.content.Context;

import dralalio.launcher.core.LauncherApplication;
import unnamed.HomeScreen;

/**
 * Passes a change of the shown screen on to the parts that depend on it: the home screen's
 * suggestions are ranked again after the screens where favorites are edited.
 */
public final class ModeChangeNotifier {

    private ModeChangeNotifier() {
    }

    /**
     * screenType is passed on unchanged, and the right section decides what each value means.
     * Before the home mode exists, nothing happens.
     */
    public static void notifyModeChanged(Context context, int screenType) {
        HomeScreen home = LauncherApplication.Companion.getInstance(context).modeController.getHomeMode();
        // The suggestion source exists only once the home screen is initialized.
        if (home != null && home.rightSection != null) {
            home.rightSection.onPositionChanged(screenType);
        }
    }
}
