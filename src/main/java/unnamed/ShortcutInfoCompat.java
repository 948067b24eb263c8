/*
 * Declares a read-only view identifying a shortcut by package, id and user, plus its state.
 */
package unnamed;

import android.content.ComponentName;

/**
 * Compat wrapper for ShortcutInfo class.
 */
public interface ShortcutInfoCompat {
    String getPackageName();

    String getId();

    long getUser();

    long getLastModified();

    boolean isEnabled();

    ComponentName getActivity();
}
