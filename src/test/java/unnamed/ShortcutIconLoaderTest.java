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

import dralalio.launcher.TestApps;
import dralalio.launcher.core.AppComponents;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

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
    private final ExecutorService background = Executors.newSingleThreadExecutor();
    private static final ComponentName MAIL =
            new ComponentName("com.example.mail", "com.example.mail.InboxActivity");

    private Context context;
    private AppComponents components;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        TestApps.install(context, null, "com.example.mail", "Mail", "com.example.mail.InboxActivity", Intent.ACTION_MAIN, null);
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
        // Background tasks run one after the other on a worker thread, as the app's serial
        // executor runs them; settle() waits for them and for their results on the main thread.
        ShadowPausedAsyncTask.overrideExecutor(background);
        components = new AppComponents(context);
        settle();
    }

    @Test
    public void anAppsShortcutsComeFromLauncherApps() throws Exception {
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
    public void theFirstLoadStoresThemForTheirActivityHighestRankFirst() throws Exception {
        components.dataLoader.startLoading();
        settle();

        long user = components.badgeManager.getSerialNumber(Process.myUserHandle());
        List<NscEntity> stored = onWorker(() -> components.themeManager.getShortcutDao()
                .getShortcutsForItem(MAIL.getPackageName(), MAIL.getClassName(), user, 16));
        assertEquals(2, stored.size());
        assertEquals("compose", stored.get(0).shortcutId);
        assertEquals("Compose", stored.get(0).shortLabel.toString());
        assertEquals("Compose an email", stored.get(0).longLabel.toString());
        assertEquals("inbox", stored.get(1).shortcutId);
        // Stored as enabled (flag 8).
        assertEquals(8, stored.get(1).flags & 8);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("dralalio.launcher.key.N_SHORTCUTS_INITIALIZED", false));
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
