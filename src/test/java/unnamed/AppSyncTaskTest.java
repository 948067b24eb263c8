package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.LauncherApps;

import dralalio.launcher.InstalledApps;

import org.junit.Test;

/**
 * The app list follows the device: LauncherApps reports an install or a removal to ShortcutIconLoader,
 * AppSyncTask / RemoveItemsTask change the stored rows, and the A-Z list follows. No app is stored at the start.
 */
public class AppSyncTaskTest extends ReturningUser {

    /**
     * The row is found by package, activity and this profile's serial number.
     */
    private AppEntity stored(InstalledApps.App installed) throws Exception {
        long me = app.userRegistry.getMySerialNumber();
        return onWorker(() -> app.database.getAppInfoDAO()
                .findEntity(installed.packageName, installed.activity, me));
    }

    @Test
    public void installingAndRemovingAnAppUpdatesTheStoredList() throws Exception {
        InstalledApps.App mail = InstalledApps.read().get(1);
        LauncherApps launcherApps = context.getSystemService(LauncherApps.class);

        // The package exists before the callback fires, so whatever handles the add already sees
        // it installed.
        InstalledApps.install(context, mail);
        shadowOf(launcherApps).notifyPackageAdded(mail.packageName);
        // Runs the queued work, so the stored row and the A-Z list are checked after the sync.
        settle();

        assertEquals(mail.label, stored(mail).label.toString());
        assertTrue(titles(app.feedRegistry.apps.getItems()).contains(mail.label));

        // The package is removed first, then announced, in the same order as the install.
        shadowOf(context.getPackageManager()).removePackage(mail.packageName);
        shadowOf(launcherApps).notifyPackageRemoved(mail.packageName);
        settle();

        // Null: the row was deleted, not just hidden.
        assertNull(stored(mail));
        assertFalse(titles(app.feedRegistry.apps.getItems()).contains(mail.label));
    }
}
