/*
 * Holds one widget row for WidgetDaoImpl; className is marked deprecated but is still written and
 * read there.
 */
package unnamed;

public class WidgetEntity {
    public int id;
    public int widgetId;
    public int width;
    public int height;
    public int alignment;
    public CharSequence label;
    public int iconColorVibrant;
    public String packageName;
    @Deprecated
    public String className;
    public long timeStamp;
    public long user;
}
