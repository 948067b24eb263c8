/*
 * A mutable holder for one ShortcutEntity row; ShortcutDaoImpl binds and fills every field
 * directly.
 */
package unnamed;

public class ShortcutEntity {
    public int id;
    public CharSequence label;
    public CharSequence correctedLabel;
    public int iconColorVibrant;
    public byte[] icon;
    public String packageName;
    public String className;
    public long timeStamp;
    public int type;
    public int height;
    public String intentDescription;
    public long user;

    /**
     * Returns the label's text, so label must be set before this is called.
     */
    @Override
    public String toString() {
        return label.toString();
    }
}
