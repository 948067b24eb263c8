/*
 * Holds one shortcut read from an activity's shortcuts XML, with each value fixed at construction
 * except its intents and categories, which the parser sets when the shortcut's closing tag is
 * reached. It reports itself as mutable, dynamic, not declared in the manifest and always having
 * an intent, and its last-changed time is the moment it was built.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import java.util.Set;

import dralalio.launcher.imported.ShortcutInfoBase;

public class XmlShortcutInfo extends ShortcutInfoBase {
    private String packageName;
    private String id;
    private CharSequence shortLabel;
    private CharSequence longLabel;
    /**
     * Taken from System.currentTimeMillis in the constructor, so a shortcut rebuilt on each load
     * reports a new time each time.
     */
    private long creationTime;
    private ComponentName activity;
    /**
     * Serial number of the shortcut's user, returned by getUser.
     */
    private long userSerial;
    private CharSequence disabledMessage;
    /**
     * Both this set and the intents array stay null until their setters run, and the setters store
     * the caller's objects, not copies.
     */
    private Set<String> categories;
    private boolean enabled;
    private Drawable icon;
    private Intent[] intents;
    private int rank;

    public XmlShortcutInfo(String packageName,
                           String id,
                           CharSequence shortLabel,
                           CharSequence longLabel,
                           ComponentName activity,
                           long userSerial,
                           CharSequence disabledMessage,
                           Drawable icon,
                           int rank,
                           boolean enabled) {
        this.packageName = packageName;
        this.id = id;
        this.shortLabel = shortLabel;
        this.longLabel = longLabel;
        this.creationTime = System.currentTimeMillis();
        this.activity = activity;
        this.userSerial = userSerial;
        this.disabledMessage = disabledMessage;
        this.icon = icon;
        this.rank = rank;
        this.enabled = enabled;
    }

    @Override
    public boolean isImmutable() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean isDynamic() {
        return true;
    }

    @Override
    public boolean isDeclaredInManifest() {
        return false;
    }

    @Override
    public Set<String> getCategories() {
        return categories;
    }

    @Override
    public void setCategories(Set<String> categories) {
        this.categories = categories;
    }

    @Override
    public Intent[] getIntents() {
        return intents;
    }

    @Override
    public void setIntents(Intent[] intents) {
        this.intents = intents;
    }

    /**
     * Always true, so the parser collects intent tags for every instance and never substitutes a
     * plain VIEW intent.
     */
    @Override
    public boolean hasIntent() {
        return true;
    }

    /**
     * The density is ignored; the drawable loaded at parse time is returned as is, possibly null.
     */
    @Override
    public Drawable getIcon(int density) {
        return icon;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public CharSequence getShortLabel() {
        return shortLabel;
    }

    @Override
    public CharSequence getLongLabel() {
        return longLabel;
    }

    @Override
    public long getLastChangedTimestamp() {
        return creationTime;
    }

    @Override
    public ComponentName getActivity() {
        return activity;
    }

    @Override
    public int getRank() {
        return rank;
    }

    @Override
    public long getUser() {
        return userSerial;
    }

    @Override
    public CharSequence getDisabledMessage() {
        return disabledMessage;
    }
}
