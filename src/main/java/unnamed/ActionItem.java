/*
 * Wraps a ShortcutEntity row as a clickable item keyed by the row id with type 2, holding the
 * parsed launch intent and a component key built from the row's class name. The constructor calls
 * bindRecord once to copy the row's fields, and onClick then dispatches on the stored type.
 */
package unnamed;

import androidx.core.content.ContextCompat;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.savesystem.sql.CompositeKey;
import dralalio.launcher.util.AppItem;
import dralalio.launcher.util.BadgeTarget;
import dralalio.launcher.util.LauncherUtils;
import dralalio.launcher.util.SwitchCaseException;

import java.net.URISyntaxException;

/**
 * Shortcut-table item whose click behavior is chosen by record.type: 0 launches the stored intent,
 * 2 adds the widget of a widget preview and 3 adds a legacy shortcut.
 */
public class ActionItem extends ItemInfo {

    private int action;
    private AppItem componentKey;
    private int extra;
    private Intent intent;

    public ActionItem(AppComponents launcher, ShortcutEntity record) {
        super(launcher, new CompositeKey(record.id, 2));
        bindRecord(record);
    }

    public void bindRecord(ShortcutEntity record) {
        new CompositeKey(record.id, 2);

        action = record.type;

        BitmapIconDrawable icon = IconLoader.decodeBytes(record.icon);
        CharSequence label = record.label;

        // intent is reset first, so a row without intentDescription, or one whose URI fails to
        // parse (the error is only logged), leaves it null rather than keeping a value from an
        // earlier bind.
        intent = null;
        try {
            if (record.intentDescription != null) {
                intent = Intent.parseUri(record.intentDescription, 0);
            }
        } catch (URISyntaxException e) {
            ErrorReporter.logException(e);
        }

        BadgeTarget target = new BadgeTarget(record.packageName,
                launcher.userRegistry.getUserForSerial(record.user));
        bindFields(target, label, icon, record.iconColorVibrant);

        // Uses this.target, the BadgeTarget just stored by bindFields, so this line must come
        // after that call.
        componentKey = new AppItem(this.target, record.className);
        extra = record.height;
    }

    public int getAction() {
        return action;
    }

    @Override
    public void onClick(View v, ScreenItem layoutItem) {
        try {
            switch (action) {
                case 0:
                    try {
                        Bundle startActivityBundle = LauncherUtils.makeViewLaunchOptions(v);
                        ContextCompat.startActivity(context, intent, startActivityBundle);
                    } catch (ActivityNotFoundException e) {
                        ErrorReporter.showShortcutNotAvailable(context);
                    }
                    break;

                case 2:
                    launcher.legacyShortcuts.addWidget(componentKey);
                    break;

                case 3:
                    launcher.legacyShortcuts.addLegacyShortcut(componentKey);
                    break;

                default:
                    throw new SwitchCaseException(action);
            }
        } catch (Exception e) {
            ErrorReporter.showActivityNotAvailable(context);
        }
    }
}
