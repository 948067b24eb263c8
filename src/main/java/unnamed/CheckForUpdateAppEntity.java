/*
 * Holds the package and class names, flags, version code, last-updated time and user of one app
 * row as public mutable fields, leaving out labels, icon data and rank columns.
 */
package unnamed;

/**
 * Part of an AppEntity row, filled by AppEntityDaoImpl.getUpdateCheckEntities.
 */
public class CheckForUpdateAppEntity {
    public String packageName;

    public String className;

    public int flags;

    public int versionCode;

    public long lastUpdatedDate;

    public long user;

    /**
     * Names are quoted and numbers printed bare; a null name prints as 'null' inside the quotes.
     */
    @Override
    public String toString() {
        return "CheckForUpdateAppEntity{"
                + "packageName='" + packageName + '\''
                + ", className='" + className + '\''
                + ", flags="
                + flags
                + ", versionCode="
                + versionCode
                + ", lastUpdatedDate="
                + lastUpdatedDate
                + ", user="
                + user
                + '}';
    }
}
