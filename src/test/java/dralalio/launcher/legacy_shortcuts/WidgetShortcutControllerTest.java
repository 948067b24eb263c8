package dralalio.launcher.legacy_shortcuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;

import dralalio.launcher.InstalledApps;
import dralalio.launcher.core.AppComponents;
import dralalio.launcher.util.AppItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystem;

import unnamed.ShortcutEntity;

/**
 * A legacy shortcut: the user picks an app that offers ACTION_CREATE_SHORTCUT, the app answers
 * with the shortcut's intent, name and icon, and the launcher stores it as a ShortcutEntity row.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetShortcutControllerTest {
    private Context context;
    private AppComponents components;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        InstalledApps.installAll(context);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("dralalio.launcher.key.BOOT_STATE", 1).commit();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        components = new AppComponents(context);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        components.releaseComponents();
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
        long savedAt = ShadowSystem.currentTimeMillis();

        controller.addShortcut(result);
        shadowOf(Looper.getMainLooper()).idle();

        ShortcutEntity saved = components.themeManager.getShortcutDAO().getByTimeStamp(savedAt);
        assertNotNull(saved);
        assertEquals("Mail Ann", saved.label.toString());
        assertEquals("com.example.mail", saved.packageName);
        Intent stored = Intent.parseUri(saved.intentDescription, 0);
        assertEquals("mailto:ann@example.com", stored.getDataString());
        assertEquals(Intent.ACTION_SENDTO, stored.getAction());
        assertNotNull(saved.icon);
    }

    @Test
    public void aResultWithoutAPickedAppSavesNothing() {
        Intent result = new Intent()
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com")))
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Example");
        long at = ShadowSystem.currentTimeMillis();

        components.legacyShortcuts.addShortcut(result);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(components.themeManager.getShortcutDAO().getByTimeStamp(at));
    }
}
