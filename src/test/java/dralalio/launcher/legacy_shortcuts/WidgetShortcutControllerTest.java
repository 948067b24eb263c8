/*
 * Drives WidgetShortcutController the way the picker flows do. addLegacyShortcut records which app
 * was picked, addShortcut then takes that app's answer intent, and addWidgetFromExtras takes a
 * bound widget id. Each test notes the time before acting and lets the work settle. It then finds
 * the saved ShortcutEntity or WidgetEntity row by scanning time stamps from that moment up to now.
 * A result with no picked app saves nothing, and an icon resource that is not a bitmap leaves the
 * saved row with a null icon.
 */
package dralalio.launcher.legacy_shortcuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Process;

import dralalio.launcher.TestApps;
import dralalio.launcher.util.AppItem;

import org.junit.Test;

import unnamed.ReturningUser;
import unnamed.ShortcutEntity;
import unnamed.WidgetEntity;

/**
 * A legacy shortcut: the user picks an app that offers ACTION_CREATE_SHORTCUT, the app answers
 * with the shortcut's intent, name and icon, and the launcher stores it as a ShortcutEntity row.
 */
public class WidgetShortcutControllerTest extends ReturningUser {

    @Override
    protected void beforeStart() {
        // The widget test reads the mail app's ApplicationInfo from the package manager, which
        // throws NameNotFoundException for a package that is not installed.
        TestApps.install(context, null, "com.example.mail", "Mail", "com.example.mail.InboxActivity", Intent.ACTION_MAIN, null);
    }

    @Test
    public void aCreatedShortcutIsSavedAndReadBack() throws Exception {
        WidgetShortcutController controller = app.legacyShortcuts;
        // The picked app has to be recorded before addShortcut; the test without this call shows
        // that nothing is saved then.
        controller.addLegacyShortcut(new AppItem("com.example.mail", "com.example.mail.ContactShortcutActivity",
                Process.myUserHandle()));
        Intent target = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:ann@example.com"))
                .setPackage("com.example.mail");
        Intent result = new Intent()
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, target)
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Mail Ann")
                .putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888));
        // Read before addShortcut, so the saved row's time stamp falls inside the range that
        // storedSince scans.
        long before = System.currentTimeMillis();

        controller.addShortcut(result);
        settle();

        ShortcutEntity saved = storedSince(before);
        assertNotNull(saved);
        assertEquals("Mail Ann", saved.label.toString());
        assertEquals("com.example.mail", saved.packageName);
        // The row keeps the target intent as a URI string; parsing it back with flags 0 recovers
        // both the action and the mailto data.
        Intent stored = Intent.parseUri(saved.intentDescription, 0);
        assertEquals("mailto:ann@example.com", stored.getDataString());
        assertEquals(Intent.ACTION_SENDTO, stored.getAction());
        assertNotNull(saved.icon);
    }

    @Test
    public void anIconResourceThatIsNoBitmapLeavesTheShortcutWithoutIcon() throws Exception {
        app.legacyShortcuts.addLegacyShortcut(new AppItem("com.example.mail",
                "com.example.mail.ContactShortcutActivity", Process.myUserHandle()));
        // A ShortcutIconResource names the icon by package and resource name instead of carrying a
        // bitmap.
        Intent.ShortcutIconResource vector = new Intent.ShortcutIconResource();
        vector.packageName = "com.example.mail";
        // a system icon that is a vector drawable
        vector.resourceName = "android:drawable/ic_dialog_alert_material";
        Intent result = new Intent()
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com")))
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Example")
                .putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, vector);
        long before = System.currentTimeMillis();

        app.legacyShortcuts.addShortcut(result);
        settle();

        ShortcutEntity saved = storedSince(before);
        assertEquals("Example", saved.label.toString());
        // The label is still saved; only the icon is left null.
        assertNull(saved.icon);
    }

    @Test
    public void aResultWithoutAPickedAppSavesNothing() throws Exception {
        // No addLegacyShortcut call comes first, so this result has no picked app.
        Intent result = new Intent()
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com")))
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Example");
        long before = System.currentTimeMillis();

        app.legacyShortcuts.addShortcut(result);
        settle();

        // Null means that no shortcut row got a time stamp between before and now.
        assertNull(storedSince(before));
    }

    @Test
    public void aPickedWidgetIsStored() throws Exception {
        AppWidgetProviderInfo provider = new AppWidgetProviderInfo();
        provider.provider = new ComponentName("com.example.mail", "com.example.mail.InboxWidget");
        provider.providerInfo = new ActivityInfo();
        provider.providerInfo.packageName = "com.example.mail";
        provider.providerInfo.name = "com.example.mail.InboxWidget";
        provider.providerInfo.nonLocalizedLabel = "Inbox";
        provider.providerInfo.applicationInfo = context.getPackageManager().getApplicationInfo("com.example.mail", 0);
        // Robolectric's AppWidgetManager shadow binds widget id 7 to this provider, so the id in
        // the extras leads to the provider and its label.
        shadowOf(AppWidgetManager.getInstance(context)).addBoundWidget(7, provider);
        long before = System.currentTimeMillis();

        // The widget picker's answer (request 5399) names the widget id bound to the chosen provider.
        app.legacyShortcuts.addWidgetFromExtras(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));
        settle();

        long now = System.currentTimeMillis();
        // The same time stamp scan as in storedSince, but through the widget DAO.
        WidgetEntity saved = onWorker(() -> {
            for (long t = before; t <= now; t++) {
                WidgetEntity row = app.database.getWidgetDAO().getByTimeStamp(t);
                if (row != null) {
                    return row;
                }
            }
            return null;
        });
        assertEquals(7, saved.widgetId);
        assertEquals("com.example.mail.InboxWidget", saved.className);
        // The label comes from the provider's nonLocalizedLabel.
        assertEquals("Inbox", saved.label.toString());
    }

    /** The row saved since the given time: rows are found by their time stamp. */
    private ShortcutEntity storedSince(long before) throws Exception {
        // now is read once, before the lambda, so the scan asks the DAO for each millisecond from
        // before through that moment inclusive, and returns the first row it finds. A span of 300
        // ms, for example, means up to 301 lookups.
        long now = System.currentTimeMillis();
        return onWorker(() -> {
            for (long t = before; t <= now; t++) {
                ShortcutEntity row = app.database.getShortcutEntityDAO().getByTimeStamp(t);
                if (row != null) {
                    return row;
                }
            }
            return null;
        });
    }
}
