/*
 * Base class for launcher items. It holds the shared display fields, the launcher components and
 * context, and a CompositeKey whose second value is the item type (0 for AppInfoItem, 2 for
 * ActionItem, 5 for AppShortcutItem). Equality and hashing depend only on that key, and subclasses
 * fill the display fields through bindFields.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.savesystem.sql.CompositeKey;
import dralalio.launcher.scrollbar.ScrollManager;
import dralalio.launcher.util.BadgeTarget;

import java.util.List;
import java.util.Objects;

public abstract class ItemInfo {

    public Drawable icon;
    public CharSequence title;
    public String label;
    /**
     * Items start in the default section until a subclass assigns a letter, as AppInfoItem does
     * from its label.
     */
    public ScrollManager.Section sortKey = ScrollManager.Section.DEFAULT_SECTION;

    protected final AppComponents launcher;
    protected final CompositeKey key;
    protected final Context context;
    protected BadgeTarget target;

    public ItemInfo(AppComponents launcher, CompositeKey key) {
        this.launcher = launcher;
        this.context = launcher.context;
        this.key = key;
    }

    public CompositeKey getData() {
        return key;
    }

    protected void bindFields(BadgeTarget target, CharSequence title, Drawable icon, int iconColor) {
        this.target = target;
        this.title = title;
        this.icon = icon;
    }

    public BadgeTarget getBadgeTarget() {
        return target;
    }

    public int getItemType() {
        return key.second;
    }

    public CharSequence getTitle() {
        return title;
    }

    /**
     * Logs the open to analytics; AppInfoItem and AppShortcutItem call this after starting a
     * launch.
     */
    protected void notifyClicked(ScreenItem layoutItem) {
        launcher.analyticsLogger.logItemOpened(this, layoutItem);
    }

    public ScrollManager.Section getSortKey() {
        return sortKey;
    }

    public static void validateAll(List<ItemInfo> items) throws Exception {
        for (ItemInfo item : items) {
            validate(item);
        }
    }

    public static void validate(ItemInfo item) throws Exception {
        // An id of 0 in the key's first value fails validation; validateAll stops at the first
        // such item.
        if (item.getData().first == 0) {
            throw new Exception("ItemInfo ID is 0");
        }
    }

    @Override
    public String toString() {
        return title + " (" + key + ")";
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof ItemInfo)) {
            return false;
        }

        ItemInfo targetItem = (ItemInfo)obj;
        // Two items with the same key are equal even if their titles or icons differ; hashCode
        // also uses only the key, so the two stay consistent.
        return Objects.equals(key, targetItem.key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    public void onClick(View v, ScreenItem layoutItem) {
    }

    public void onLaunchAnimation(Rect sourceBounds, Bundle startActivityBundle) {
    }
}
