/*
 * Declares widget row insertion, full deletion and lookup by time stamp.
 */
package unnamed;

public interface WidgetDao {
    void insert(WidgetEntity entity);

    void deleteAll();

    WidgetEntity getByTimeStamp(long timeStamp);

}
