/*
 * Holds one shared ComponentName that points at this launcher's home activity.
 */
package dralalio.launcher.util;

import android.content.ComponentName;

public class HomeActivityHolder {
	public static final ComponentName homeActivity = new ComponentName("dralalio.launcher",
			"dralalio.launcher.ui.HomeActivity");
}
