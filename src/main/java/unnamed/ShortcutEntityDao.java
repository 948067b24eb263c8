/*
 * Declares the shortcut table operations: single insert, list upsert, lookup by time stamp, and
 * two kinds of delete.
 */
package unnamed;

import java.util.List;

public interface ShortcutEntityDao {

    void insert(ShortcutEntity entity);

    void upsertAll(List<ShortcutEntity> items);

    void deleteAll();

    ShortcutEntity getByTimeStamp(long timeStamp);

    void deleteByTypes(int... types);
}
