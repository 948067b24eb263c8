/*
 * Holds one stored shortcut row, returned by ShortcutDao, behind ShortcutInfoCompat so that it can
 * be compared with the shortcuts the system reports now. The fields are public and filled in by
 * the caller. isEnabled always returns false, and getActivity builds a new ComponentName from the
 * package and class names on each call.
 */
package unnamed;

import android.content.ComponentName;

public class ChangedNscItem implements ShortcutInfoCompat {
    public String shortcutId;
    public String packageName;
    public String className;
    public long lastModified;
    public long userSerial;
    /**
     * Row id in the shortcut table; ShortcutCountUpdateTask passes it to EntityFactory so that a
     * rebuilt record keeps its row.
     */
    public int id;

    @Override
    public String getId() {
        return shortcutId;
    }

    @Override
    public long getLastModified() {
        return lastModified;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public ComponentName getActivity() {
        return new ComponentName(packageName, className);
    }

    @Override
    public long getUser() {
        return userSerial;
    }

    @Override
    public String toString() {
        return "ChangedNSCQueryItem{shortcutId='" + shortcutId + '\'' + ", packageName='" + packageName + '\'' + '}';
    }
}
