/*
 * Holds the names used to read home screen data from other launchers' content providers: the read
 * permissions that mark such a provider, and builders for its favorites and workspace screen URIs.
 */
package unnamed;

import android.net.Uri;
import android.provider.BaseColumns;

public class LauncherContract {
  /**
   * A provider counts as a launcher only when its read permission equals one of these strings
   * exactly, so supporting another launcher means adding its permission here.
   */
  public static final String[] readPermissions = new String[] {
      "com.android.launcher.permission.READ_SETTINGS",
      "com.google.android.launcher.permission.READ_SETTINGS",
      "com.actionlauncher.playstore.permission.READ_SETTINGS",
      "com.anddoes.launcher.permission.READ_SETTINGS",
      "com.android.launcher3.permission.READ_SETTINGS",
      "com.cyanogenmod.trebuchet.permission.READ_SETTINGS",
      "com.google.android.apps.nexuslauncher.permission.READ_SETTINGS",
      "com.htc.launcher.permission.READ_SETTINGS",
      "com.huawei.android.launcher.permission.READ_SETTINGS",
      "com.lge.launcher3.permission.READ_SETTINGS",
      "com.samsung.android.launcher.permission.READ_SETTINGS",
      "home.solo.launcher.free.permission.READ_SETTINGS",
      "net.oneplus.launcher.permission.READ_SETTINGS",
      "org.adw.launcher.one.permission.READ_SETTINGS",
      "org.adw.launcher.permission.READ_SETTINGS",
      "org.adw.launcher.permission.v2.READ_SETTINGS",
      "org.adwfreak.launcher.permission.READ_SETTING",
      "com.teslacoilsw.launcher.permission.READ_SETTINGS"
  };

  /**
   * Both marker interfaces add no columns of their own and carry only the _ID and _COUNT names
   * from BaseColumns.
   */
  interface LauncherColumns extends BaseColumns {}
  public interface ContractColumns extends LauncherColumns {}

  public static final class FavoritesContract implements ContractColumns {
    public static Uri favoritesUri(String authority) {
      return Uri.parse("content://" + authority + "/favorites");
    }
  }

  public static final class WorkspaceScreensContract implements LauncherColumns {
    public static Uri workspaceScreensUri(String authority) {
      return Uri.parse("content://" + authority + "/workspaceScreens");
    }
  }
}
