package unnamed;

/**
 * One row of the OcEntity table: a use of the app with this id at this time (date in ms).
 */
public class OcEntity {
    public int id;

    /**
     * Time of the use in milliseconds; there is one row per use.
     */
    public long date;

    public OcEntity(int id, long date) {
        this.id = id;
        this.date = date;
    }
}
