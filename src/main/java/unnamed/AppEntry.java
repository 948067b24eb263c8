/*
 * Describes a launchable component for a given user, with a label and icon loaded on demand.
 * ActivityAppEntry supplies both from an ActivityInfo, taking the label from the PackageManager
 * and the icon from the launcher's icon loader.
 */
package unnamed;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.os.UserHandle;

import dralalio.launcher.core.AppComponents;

public abstract class AppEntry {

    private final ComponentName component;
    private final UserHandle user;

    protected AppEntry(ComponentName component, UserHandle user) {
        this.component = component;
        this.user = user;
    }

    public ComponentName getComponent() {
        return component;
    }

    public abstract CharSequence loadLabel();

    public abstract Drawable loadIcon(AppComponents launcher);

    public static class ActivityAppEntry extends AppEntry {
        private final ActivityInfo info;
        private final PackageManager packageManager;

        public ActivityAppEntry(ActivityInfo activityInfo, PackageManager packageManager) {
            // The component name is built from the activity's package and class name, and the user
            // is always the current process's user, so this entry never stands for another
            // profile.
            super(new ComponentName(activityInfo.packageName, activityInfo.name), Process.myUserHandle());
            this.info = activityInfo;
            this.packageManager = packageManager;
        }

        @Override
        public CharSequence loadLabel() {
            return info.loadLabel(packageManager);
        }

        @Override
        public Drawable loadIcon(AppComponents launcher) {
            return launcher.iconLoader.loadActivityIcon(info);
        }
    }
}
