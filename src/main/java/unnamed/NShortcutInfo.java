/*
 * Adapts a platform ShortcutInfo to the launcher's ShortcutInfoBase type, passing most getters
 * straight through to the wrapped object. The owning user is turned into a long serial once, in
 * the constructor, through the launcher's user registry, and getUser returns that stored value.
 * Icons are loaded on request by handing the wrapped shortcut and the requested density to the
 * shared ShortcutIconLoader.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.graphics.drawable.Drawable;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.imported.ShortcutInfoBase;

import java.util.Set;

public class NShortcutInfo extends ShortcutInfoBase {

    private final ShortcutInfo shortcutInfo;

    private final ShortcutIconLoader iconLoader;

    private final long userSerial;

    public NShortcutInfo(AppComponents launcher, ShortcutInfo shortcutInfo, ShortcutIconLoader iconLoader) {
        this.shortcutInfo = shortcutInfo;
        this.iconLoader = iconLoader;
        // Resolved once here so that getUser needs no registry lookup; the serial is whatever the
        // registry reported when this wrapper was built.
        this.userSerial = launcher.userRegistry.getSerialNumber(shortcutInfo.getUserHandle());
    }

    @Override
    public Set<String> getCategories() {
        return shortcutInfo.getCategories();
    }

    @Override
    public void setCategories(Set<String> categories) { }

    @Override
    public void setIntents(Intent[] intents) { }

    /**
     * Callers get null rather than an array and must allow for it; setIntents and setCategories
     * leave the wrapped shortcut unchanged.
     */
    @Override
    public Intent[] getIntents() {
        return null;
    }

    @Override
    public Drawable getIcon(int iconDpi) {
        // Nothing is cached in this class, so each call goes back to the loader.
        return iconLoader.loadIcon(shortcutInfo, iconDpi);
    }

    @Override
    public String getPackageName() {
        return shortcutInfo.getPackage();
    }

    @Override
    public String getId() {
        return shortcutInfo.getId();
    }

    @Override
    public CharSequence getShortLabel() {
        return shortcutInfo.getShortLabel();
    }

    @Override
    public CharSequence getLongLabel() {
        return shortcutInfo.getLongLabel();
    }

    @Override
    public long getLastChangedTimestamp() {
        return shortcutInfo.getLastChangedTimestamp();
    }

    @Override
    public ComponentName getActivity() {
        return shortcutInfo.getActivity();
    }

    @Override
    public long getUser() {
        return userSerial;
    }

    @Override
    public boolean isPinned() {
        return shortcutInfo.isPinned();
    }

    @Override
    public boolean isDeclaredInManifest() {
        return shortcutInfo.isDeclaredInManifest();
    }

    @Override
    public boolean isEnabled() {
        return shortcutInfo.isEnabled();
    }

    @Override
    public boolean isDynamic(){
        return shortcutInfo.isDynamic();
    }

    @Override
    public int getRank(){
        return this.shortcutInfo.getRank();
    }

    @Override
    public CharSequence getDisabledMessage(){
        return this.shortcutInfo.getDisabledMessage();
    }

    @Override
    public String toString() {
        return "ShortcutInfoCompatN{" +
                "shortcutId='" + shortcutInfo.getId() + '\'' +
                ", packageName='" + shortcutInfo.getPackage() + '\'' +
                '}';
    }
}
