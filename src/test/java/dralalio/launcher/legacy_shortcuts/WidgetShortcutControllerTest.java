package dralalio.launcher.legacy_shortcuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;

import dralalio.launcher.TestApps;
import dralalio.launcher.core.AppComponents;
import dralalio.launcher.util.AppItem;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import unnamed.ShortcutEntity;
import unnamed.WidgetEntity;

/**
 * A legacy shortcut: the user picks an app that offers ACTION_CREATE_SHORTCUT, the app answers
 * with the shortcut's intent, name and icon, and the launcher stores it as a ShortcutEntity row.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetShortcutControllerTest {
    private final ExecutorService background = Executors.newSingleThreadExecutor();
    private Context context;
    private AppComponents components;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        TestApps.install(context, null, "com.example.mail", "Mail", "com.example.mail.InboxActivity", Intent.ACTION_MAIN, null);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("dralalio.launcher.key.BOOT_STATE", 1).commit();
        // Background tasks run one after the other on a worker thread, as the app's serial
        // executor runs them; settle() waits for them and for their results on the main thread.
        ShadowPausedAsyncTask.overrideExecutor(background);
        components = new AppComponents(context);
        settle();
    }

    @Test
    public void aCreatedShortcutIsSavedAndReadBack() throws Exception {
        WidgetShortcutController controller = components.legacyShortcuts;
        controller.addLegacyShortcut(new AppItem("com.example.mail", "com.example.mail.ContactShortcutActivity",
                Process.myUserHandle()));
        Intent target = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:ann@example.com"))
                .setPackage("com.example.mail");
        Intent result = new Intent()
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, target)
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Mail Ann")
                .putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888));
        long before = System.currentTimeMillis();

        controller.addShortcut(result);
        settle();

        ShortcutEntity saved = storedSince(before);
        assertNotNull(saved);
        assertEquals("Mail Ann", saved.label.toString());
        assertEquals("com.example.mail", saved.packageName);
        Intent stored = Intent.parseUri(saved.intentDescription, 0);
        assertEquals("mailto:ann@example.com", stored.getDataString());
        assertEquals(Intent.ACTION_SENDTO, stored.getAction());
        assertNotNull(saved.icon);
    }

    @Test
    public void aResultWithoutAPickedAppSavesNothing() throws Exception {
        Intent result = new Intent()
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com")))
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Example");
        long before = System.currentTimeMillis();

        components.legacyShortcuts.addShortcut(result);
        settle();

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
        shadowOf(AppWidgetManager.getInstance(context)).addBoundWidget(7, provider);
        long before = System.currentTimeMillis();

        // The widget picker's answer (request 5399) names the widget id bound to the chosen provider.
        components.legacyShortcuts.addWidgetFromExtras(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));
        settle();

        long now = System.currentTimeMillis();
        WidgetEntity saved = onWorker(() -> {
            for (long t = before; t <= now; t++) {
                WidgetEntity row = components.themeManager.getWidgetDAO().getByTimeStamp(t);
                if (row != null) {
                    return row;
                }
            }
            return null;
        });
        assertEquals(7, saved.widgetId);
        assertEquals("com.example.mail.InboxWidget", saved.className);
        assertEquals("Inbox", saved.label.toString());
    }

    /** The row saved since the given time: rows are found by their time stamp. */
    private ShortcutEntity storedSince(long before) throws Exception {
        long now = System.currentTimeMillis();
        return onWorker(() -> {
            for (long t = before; t <= now; t++) {
                ShortcutEntity row = components.themeManager.getShortcutDAO().getByTimeStamp(t);
                if (row != null) {
                    return row;
                }
            }
            return null;
        });
    }

    /** Room keeps the database off the main thread, so reads and writes go to the worker too. */
    private <T> T onWorker(Callable<T> call) throws Exception {
        return background.submit(call).get();
    }

    private void settle() throws Exception {
        for (int i = 0; i < 5; i++) {
            background.submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
