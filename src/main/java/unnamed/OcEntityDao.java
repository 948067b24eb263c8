/*
 * Declares insertion, full deletion, date lookup and id reset for OcEntity rows.
 */
package unnamed;

public interface OcEntityDao {

    void insert(OcEntity entity);

    void deleteAll();

    OcEntity[] getEntriesAfter(long date);

    void resetIds(int[] ids);
}
