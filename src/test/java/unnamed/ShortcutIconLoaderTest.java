package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;

import dralalio.launcher.InstalledApps;
import dralalio.launcher.core.AppComponents;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * An app's shortcuts as LauncherApps hands them to the launcher (the default launcher holds the
 * shortcut host permission), stored for the long-press panel of the app's tile.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortcutIconLoaderTest {
    private static final ComponentName MAIL =
            new ComponentName("com.example.mail", "com.example.mail.InboxActivity");

    private Context context;
    private AppComponents components;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        InstalledApps.installAll(context);
        LauncherApps launcherApps = context.getSystemService(LauncherApps.class);
        shadowOf(launcherApps).setHasShortcutHostPermission(true);
        // The mail app publishes its shortcuts under its own package name.
        Context mail = new ContextWrapper(context) {
            @Override
            public String getPackageName() {
                return MAIL.getPackageName();
            }
        };
        shadowOf(launcherApps).addDynamicShortcut(new ShortcutInfo.Builder(mail, "compose")
                .setShortLabel("Compose")
                .setLongLabel("Compose an email")
                .setActivity(MAIL)
                .setIntent(new Intent("com.example.mail.COMPOSE"))
                .setRank(1)
                .build());
        shadowOf(launcherApps).addDynamicShortcut(new ShortcutInfo.Builder(mail, "inbox")
                .setShortLabel("Inbox")
                .setActivity(MAIL)
                .setIntent(new Intent(Intent.ACTION_VIEW))
                .setRank(0)
                .build());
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
    public void anAppsShortcutsComeFromLauncherApps() {
        List<ShortcutInfoCompat> shortcuts = components.dragController.getShortcutsForUser(Process.myUserHandle());

        assertEquals(2, shortcuts.size());
        for (ShortcutInfoCompat shortcut : shortcuts) {
            assertEquals(MAIL.getPackageName(), shortcut.getPackageName());
            assertEquals(MAIL, shortcut.getActivity());
            assertTrue(shortcut.isEnabled());
            assertEquals(components.badgeManager.getSerialNumber(Process.myUserHandle()), shortcut.getUser());
        }
    }

    @Test
    public void theFirstLoadStoresThemForTheirActivityHighestRankFirst() {
        components.dataLoader.startLoading();
        shadowOf(Looper.getMainLooper()).idle();

        long user = components.badgeManager.getSerialNumber(Process.myUserHandle());
        List<NscEntity> stored = components.themeManager.getShortcutDao()
                .getShortcutsForItem(MAIL.getPackageName(), MAIL.getClassName(), user, 16);
        assertEquals(2, stored.size());
        assertEquals("compose", stored.get(0).shortcutId);
        assertEquals("Compose", stored.get(0).shortLabel.toString());
        assertEquals("Compose an email", stored.get(0).longLabel.toString());
        assertEquals("inbox", stored.get(1).shortcutId);
        // Dynamic (4) and enabled (8).
        assertEquals(4 | 8, stored.get(1).flags & (4 | 8));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("dralalio.launcher.key.N_SHORTCUTS_INITIALIZED", false));
    }
}
