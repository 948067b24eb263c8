/*
 * Holds one stored shortcut row as public mutable fields; NscEntityDaoImpl binds and reads them
 * column by column, where an id of 0 is sent to the database as NULL on insert.
 */
package unnamed;

public class NscEntity {
    public int id;

    public String packageName;

    public String className;

    public String startIntent;

    public String categories;

    public CharSequence shortLabel;

    public CharSequence correctedLabel;

    public CharSequence longLabel;

    public CharSequence disabledMessage;

    public String shortcutId;

    public int rank;

    public int flags;

    public byte[] icon;

    public int iconColor;

    public long timeStamp;

    public long user;

    @Override
    public String toString() {
        return "NSCEntity{"
                + "packageName='" + packageName + '\''
                + ", shortlabel=" + shortLabel
                + ", shortcutId='" + shortcutId + '\''
        + '}';
    }
}
