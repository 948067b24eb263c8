/*
 * Tests that the launcher takes the mail app's dynamic shortcuts from LauncherApps once it holds
 * the shortcut host permission. Two shortcuts are added to the shadowed LauncherApps before the
 * start. getShortcutsForUser returns both, with the app's package, activity and user serial.
 * shortcutInitializer.startLoading stores them in the shortcut table, highest rank first, and
 * records in the default preferences that the first load is done.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.os.Process;
import android.preference.PreferenceManager;

import dralalio.launcher.TestApps;

import java.util.List;

import org.junit.Test;

/**
 * An app's shortcuts as LauncherApps hands them to the launcher (the default launcher holds the
 * shortcut host permission), stored for the long-press panel of the app's tile.
 */
public class ShortcutIconLoaderTest extends ReturningUser {
    private static final ComponentName MAIL =
            new ComponentName("com.example.mail", "com.example.mail.InboxActivity");

    @Override
    protected void beforeStart() {
        TestApps.install(context, null, "com.example.mail", "Mail", "com.example.mail.InboxActivity", Intent.ACTION_MAIN, null);
        LauncherApps launcherApps = context.getSystemService(LauncherApps.class);
        // The shadow reports the host permission, which the framework requires before LauncherApps
        // hands out another app's shortcuts.
        shadowOf(launcherApps).setHasShortcutHostPermission(true);
        // Compose is given rank 1 and a long label, inbox rank 0 and no long label, so the stored
        // order and labels show what the loader kept.
        shadowOf(launcherApps).addDynamicShortcut(TestApps.shortcut(context, MAIL, "compose")
                .setShortLabel("Compose")
                .setLongLabel("Compose an email")
                .setIntent(new Intent("com.example.mail.COMPOSE"))
                .setRank(1)
                .build());
        shadowOf(launcherApps).addDynamicShortcut(TestApps.shortcut(context, MAIL, "inbox")
                .setShortLabel("Inbox")
                .setIntent(new Intent(Intent.ACTION_VIEW))
                .setRank(0)
                .build());
    }

    @Test
    public void anAppsShortcutsComeFromLauncherApps() throws Exception {
        List<ShortcutInfoCompat> shortcuts = app.shortcutIconLoader.getShortcutsForUser(Process.myUserHandle());

        assertEquals(2, shortcuts.size());
        for (ShortcutInfoCompat shortcut : shortcuts) {
            assertEquals(MAIL.getPackageName(), shortcut.getPackageName());
            assertEquals(MAIL, shortcut.getActivity());
            assertTrue(shortcut.isEnabled());
            // The user is compared as the serial number from userRegistry, not as a UserHandle.
            assertEquals(app.userRegistry.getSerialNumber(Process.myUserHandle()), shortcut.getUser());
        }
    }

    @Test
    public void theFirstLoadStoresThemForTheirActivityHighestRankFirst() throws Exception {
        app.shortcutInitializer.startLoading();
        settle();

        long user = app.userRegistry.getSerialNumber(Process.myUserHandle());
        // The stored rows are read on the worker, keyed by package, class and user serial.
        List<NscEntity> stored = onWorker(() -> app.database.getShortcutDao()
                .getShortcutsForItem(MAIL.getPackageName(), MAIL.getClassName(), user, 16));
        assertEquals(2, stored.size());
        // Compose, rank 1, comes ahead of inbox, rank 0.
        assertEquals("compose", stored.get(0).shortcutId);
        assertEquals("Compose", stored.get(0).shortLabel.toString());
        assertEquals("Compose an email", stored.get(0).longLabel.toString());
        assertEquals("inbox", stored.get(1).shortcutId);
        // Stored as enabled (flag 8).
        assertEquals(8, stored.get(1).flags & 8);
        // This preference, off by default, is set once the first load has run.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("dralalio.launcher.key.N_SHORTCUTS_INITIALIZED", false));
    }
}
