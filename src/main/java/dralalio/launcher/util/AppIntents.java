package dralalio.launcher.util;

import android.content.pm.PackageManager;

/**
 * Checks on other apps that the share targets depend on.
 */
public final class AppIntents {

    private AppIntents() {
    }

    /**
     * Flags 0 asks for no extra details; NameNotFoundException is the only sign that the package
     * is absent.
     */
    public static boolean isPackageInstalled(PackageManager packageManager, String packageName) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
