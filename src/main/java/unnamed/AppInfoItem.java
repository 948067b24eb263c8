/*
 * Represents an installed app as an item keyed by its record id with type 0. loadFromRecord copies
 * an AppEntity into the item and can run again later, for example from an ActionBatch update.
 * launch either starts the main activity directly for the current user or hands off to
 * shortcutIconLoader otherwise, and uninstall tries two system intents in turn.
 */
package unnamed;

import androidx.core.content.ContextCompat;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.savesystem.sql.CompositeKey;
import dralalio.launcher.scrollbar.ScrollManager;
import dralalio.launcher.util.AppItem;
import dralalio.launcher.util.LauncherUtils;

import java.util.concurrent.atomic.AtomicInteger;

import android.content.ActivityNotFoundException;

public class AppInfoItem extends ItemInfo {

    /**
     * Placeholder with empty package and class and no user; loadFromRecord replaces it during
     * construction.
     */
    private static final AppItem EMPTY_COMPONENT = new AppItem("", "", null);

    private AppItem component = EMPTY_COMPONENT;

    private boolean enabled;

    private final AtomicInteger usageRank;
    private final AtomicInteger rank;

    private int flags;

    private int type;

    private long nextAllowedTime;

    public AppInfoItem(AppComponents launcher, AppEntity record) {
        super(launcher, new CompositeKey(record.id, 0));
        // The atomics are created before loadFromRecord because it writes into them; reversing the
        // order would throw a NullPointerException.
        usageRank = new AtomicInteger();
        rank = new AtomicInteger();
        loadFromRecord(record);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getType() {
        return type;
    }

    private Intent createLaunchIntent(ComponentName component) {
        return new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(component)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }

    public AppItem getComponent() {
        return component;
    }

    public void loadFromRecord(AppEntity record) {
        BitmapIconDrawable icon = IconLoader.decodeBytes(record.icon);

        component = LauncherUtils.wrapModelItem(launcher, record);
        label = record.normalizedLabel.toString();
        // normalizedLabel must be non-empty: createIndexLetter takes its first character, so an
        // empty label throws StringIndexOutOfBoundsException.
        sortKey = createIndexLetter(record);
        // The bit with value 8 in the record flags is the enabled bit; the full flags are also
        // kept below for getFlags.
        enabled = (record.flags & 8) != 0;
        usageRank.set(record.usageRank);
        rank.set(record.rank);
        flags = record.flags;
        type = record.appType;
        bindFields(component.getBadgeTarget(), record.label, icon, record.iconColorVibrant);
    }

    private ScrollManager.Section createIndexLetter(AppEntity record) {
        return new ScrollManager.Section(record.normalizedLabel.charAt(0));
    }

    public int getFlags() {
        return flags;
    }

    public int getUsageRank() {
        return usageRank.get();
    }

    public int getRank() {
        return rank.get();
    }

    public void setUsageRank(int usageRank) {
        this.usageRank.set(usageRank);
    }

    @Override
    public void onClick(View v, ScreenItem layoutItem) {
        Bundle opts = LauncherUtils.makeViewLaunchOptions(v);
        launch(opts, v, layoutItem);
    }

    public void launch(Bundle startActivityBundle, View v, ScreenItem layoutItem) {
        try {
            // An enabled user profile is launched with a normal intent; otherwise the launch is
            // handed to shortcutIconLoader with the same bounds and options.
            if (launcher.userRegistry.isMyUser(component.getUserHandle())) {

                Intent intent = createLaunchIntent(component.getComponentName());

                // When v is null the launch proceeds without source bounds.
                if (v != null) {
                    intent.setSourceBounds(LauncherUtils.getScreenBounds(v));
                }

                ContextCompat.startActivity(context, intent, startActivityBundle);

            } else {
                launcher.shortcutIconLoader.startItem(component,
                        v == null ? null : LauncherUtils.getScreenBounds(v), startActivityBundle);
            }

            // Reached only when the start call did not throw, so a failed launch is not logged as
            // an opened item.
            notifyClicked(layoutItem);

        } catch (Exception e) {
            ErrorReporter.showActivityNotAvailable(context);
        }
    }

    /**
     * Throttles refreshes to one per 30 minutes. nextAllowedTime starts at 0, so the first call at
     * time t returns true and sets the next allowed time 1,800,000 ms ahead; a call at t+1,799,999
     * returns false and one at t+1,800,000 returns true.
     */
    public boolean shouldRefresh() {
        long millis = System.currentTimeMillis();
        if (millis >= nextAllowedTime) {
            nextAllowedTime = millis + 30*60*1000;
            return true;
        }
        return false;
    }

    @Override
    public void onLaunchAnimation(Rect sourceBounds, Bundle startActivityBundle) {
        launcher.shortcutIconLoader.startAppDetails(component, sourceBounds, startActivityBundle);
    }

    public void uninstall() {
        String packageName = component.getPackageName();

        Uri url = Uri.parse("package:" + packageName);
        try {
            Intent intent = new Intent(Intent.ACTION_DELETE, url);
            // setData replaces the package URI given to the constructor with one whose fragment is
            // the class name.
            intent.setData(Uri.fromParts("package", packageName, component.getClassName()));
            intent.putExtra(Intent.EXTRA_USER, component.getUserHandle());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }
        catch (ActivityNotFoundException e) {
            // fall back to the uninstall action below
        }
        try {
            // The fallback uses the plain package URI and carries no user extra.
            Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, url);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ErrorReporter.showActivityNotFound(context);
            ErrorReporter.logException(e);
        }
    }
}
