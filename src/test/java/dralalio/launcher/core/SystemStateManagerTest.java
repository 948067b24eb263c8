package dralalio.launcher.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.ReturningUser;

/**
 * The normal start of a returning user (BOOT_STATE 1): onAppStart migrates the stored preferences
 * when they come from an older version.
 */
public class SystemStateManagerTest extends ReturningUser {
    private static final String VERSION = "dralalio.launcher.key.VERSION_NAME";
    private static final String HIGH_USAGE_COUNT = "dralalio.launcher.key.HIGH_USAGE_COUNT";

    /** The next start after the version stored its preferences, the old usage count among them. */
    private void restartAfter(int version) throws Exception {
        // commit() writes synchronously, so restart() reads these values.
        app.preferences.edit().putInt(VERSION, version).putInt(HIGH_USAGE_COUNT, 7).commit();
        restart();
    }

    @Test
    public void olderStoredVersionIsMigratedOnStart() throws Exception {
        restartAfter(119);

        // After migration the current version, 134, is stored.
        assertEquals(134, app.preferences.getInt(VERSION, 0));
        // The step for versions up to 119 drops the old usage count.
        assertFalse(app.preferences.contains(HIGH_USAGE_COUNT));
    }

    @Test
    public void currentVersionRunsNoMigration() throws Exception {
        restartAfter(134);

        assertEquals(134, app.preferences.getInt(VERSION, 0));
        // No migration ran, so the old count stays.
        assertTrue(app.preferences.contains(HIGH_USAGE_COUNT));
    }
}
