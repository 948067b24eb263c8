package dralalio.launcher.imported;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import java.util.Set;

import unnamed.ShortcutInfoCompat;

/**
 * A shortcut as the launcher stores it, whether it came from LauncherApps (NShortcutInfo) or from
 * an app's shortcuts XML (XmlShortcutInfo).
 */
public abstract class ShortcutInfoBase implements ShortcutInfoCompat {

    public abstract Set<String> getCategories();

    public abstract void setCategories(Set<String> categories);

    public abstract Intent[] getIntents();

    public abstract void setIntents(Intent[] intents);

    public abstract Drawable getIcon(int density);

    public abstract CharSequence getShortLabel();

    public abstract CharSequence getLongLabel();

    public abstract CharSequence getDisabledMessage();

    public abstract int getRank();

    public abstract boolean isDynamic();

    public abstract boolean isDeclaredInManifest();

    /**
     * Only pinned platform shortcuts report true.
     */
    public boolean isPinned() {
        // Default for shortcuts that can't be pinned; only a subclass that can be pinned overrides
        // it.
        return false;
    }

    /**
     * Manifest shortcuts can't be changed by their app; dynamic ones can.
     */
    public boolean isImmutable() {
        // Immutable exactly when the shortcut was declared in the manifest.
        return isDeclaredInManifest();
    }

    /**
     * Whether the shortcut takes its intents from intent tags; only XML shortcuts do.
     */
    public boolean hasIntent() {
        return false;
    }

    @Override
    public long getLastModified() {
        // ShortcutInfoCompat's timestamp comes from getLastChangedTimestamp, so subclasses supply
        // only that one method.
        return getLastChangedTimestamp();
    }

    public abstract long getLastChangedTimestamp();
}
