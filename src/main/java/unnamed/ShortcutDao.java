/*
 * Data-access contract for the stored shortcut table, shared by the load, count, change-detection
 * and query tasks. Rows are keyed by shortcut id, package name and user serial, and each row also
 * carries a numeric row id.
 */
package unnamed;

import android.database.Cursor;

import java.util.List;

public interface ShortcutDao {
    void clearAll();

    void deleteByIds(int[] ids);

    /**
     * Identifies one row by shortcut id, package and user serial. ShortcutCountUpdateTask uses it
     * for stored shortcuts the system no longer reports.
     */
    void deleteItem(String shortcutId, String packageName, long userSerial);

    int findShortcutId(String packageName, String shortcutId, long userSerial);

    List<ChangedNscItem> getAllItems();

    List<ChangedNscItem> getItemsForPackage(String packageName, long userSerial);

    /**
     * Rows sharing any bit with flags come first, then higher ranks.
     */
    List<NscEntity> getShortcutsForItem(String packageName, String className, long userSerial, int flags);

    int[] getShortcutIdsForPackage(String packageName, long userSerial);

    void insertShortcut(NscEntity entity);

    void insertShortcuts(List<NscEntity> entities);

    void updateShortcut(NscEntity entity);

    /**
     * ShortcutCountLoadTask reads this cursor by column index and owns it, closing it through
     * try-with-resources.
     */
    Cursor queryAllShortcuts();
}
