/*
 * Represents an app shortcut row (NscEntity) as an item keyed by the row id with type 5 and
 * exposes it through ShortcutInfoCompat. bindRecord builds the icon, falling back to a placeholder
 * when the row has none, and parses the stored start intents. onClick starts the shortcut by id on
 * API 25 and later, uses those intents on older versions, or shows a disabled message. The getters
 * read the row kept in record, so they reflect the last bind.
 */
package unnamed;

import androidx.core.content.ContextCompat;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import dralalio.launcher.R;
import dralalio.launcher.core.AppComponents;
import dralalio.launcher.savesystem.sql.CompositeKey;
import dralalio.launcher.util.AppItem;
import dralalio.launcher.util.BadgeTarget;
import dralalio.launcher.util.LauncherUtils;

import java.net.URISyntaxException;

public class AppShortcutItem extends ItemInfo implements ShortcutInfoCompat {

    private Intent[] intents;
    private NscEntity record;
    private AppItem componentKey;
    private String shortcutId;

    public AppShortcutItem(AppComponents launcher, NscEntity record) {
        super(launcher, new CompositeKey(record.id, 5));
        bindRecord(record);
    }

    public void bindRecord(NscEntity record) {
        Drawable icon;
        if (record.icon != null) {
            icon = IconLoader.decodeBytes(record.icon);
        } else {
            icon = ContextCompat.getDrawable(launcher.context, R.drawable.app_shortcut_placeholder);
        }

        CharSequence label = record.shortLabel;
        BadgeTarget target = new BadgeTarget(record.packageName,
                launcher.userRegistry.getUserForSerial(record.user));
        bindFields(target, label, icon, record.iconColor);
        // record is kept because the ShortcutInfoCompat getters, isEnabled and the disabled
        // message all read from it.
        this.record = record;

        componentKey = LauncherUtils.wrapDbItem(launcher.userRegistry, record);
        shortcutId = record.shortcutId;

        try {
            if (record.startIntent != null) {
                // startIntent holds one intent URI per line; for "a\nb" two intents are parsed and
                // only the first, at index 0, gets FLAG_ACTIVITY_NEW_TASK.
                String[] intentStrings = record.startIntent.split("\n");
                intents = new Intent[intentStrings.length];
                int index = 0;
                for (String intentString : intentStrings) {
                    intents[index] = Intent.parseUri(intentString, 0);
                    if (index == 0) {
                        intents[0].addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    index++;
                }
            }
        } catch (URISyntaxException e) {
            ErrorReporter.logException(e);
        }
    }

    @Override
    public void onClick(View v, ScreenItem layoutItem) {
        if (isEnabled()) {
            Bundle opts = LauncherUtils.makeViewLaunchOptions(v);

            // On API 25 and later the shortcut is started by id through shortcutIconLoader; the stored
            // intents are used only on older versions.
            if (LauncherUtils.isApi25OrLater) {
                // notifyClicked runs only when startShortcut reports success.
                if (launcher.shortcutIconLoader.startShortcut(componentKey.getPackageName(), shortcutId,
                        LauncherUtils.getScreenBounds(v), LauncherUtils.makeViewLaunchOptions(v),
                        componentKey.getUserHandle())) {

                    notifyClicked(layoutItem);
                }
            } else {
                try {
                    // With no stored intents nothing starts and the click is not logged.
                    if (intents != null) {
                        ContextCompat.startActivities(context, intents, opts);
                        notifyClicked(layoutItem);
                    }
                } catch (ActivityNotFoundException | SecurityException e) {
                    e.printStackTrace();
                    ErrorReporter.showShortcutNotAvailable(context);
                }
            }

        } else if (!TextUtils.isEmpty(record.disabledMessage)) {
            Toast.makeText(context, record.disabledMessage, Toast.LENGTH_SHORT).show();

        } else {
            Toast.makeText(context, R.string.shortcut_not_available, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public String getPackageName() {
        return record.packageName;
    }

    @Override
    public String getId() {
        return shortcutId;
    }

    @Override
    public long getUser() {
        return record.user;
    }

    @Override
    public long getLastModified() {
        return record.timeStamp;
    }

    @Override
    public ComponentName getActivity() {
        return componentKey.getComponentName();
    }

    @Override
    public boolean isEnabled() {
        // Uses the same enabled bit, value 8, that AppInfoItem reads from its flags.
        return (record.flags & 8) != 0;
    }
}
