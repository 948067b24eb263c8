/*
 * Holds one stored app record as public fields with no checks, and renders most of them as text.
 */
package unnamed;

import java.util.Arrays;

public class AppEntity {
    /**
     * The DAO looks records up and removes them by this id, and SortedItemList uses it as the last
     * tie-breaker, with larger ids first.
     */
    public int id;


    public String packageName;


    public String className;


    public CharSequence label;

    public CharSequence normalizedLabel;

    public int flags;

    public byte[] icon;

    public int iconColorVibrant;

    public int versionCode;

    public String storeCategory;

    public int appType;

    public long addedToDBDate;

    public long installDate;
    public long lastUpdatedDate;

    /**
     * usageRank is the value AppEntityDao.updateUsageRanks writes back for each ranked item.
     */
    public int usageRank;
    public int rank;
    /**
     * Together with packageName and className, user is the key used by the DAO's findEntity and
     * findId.
     */
    public long user;

    @Override
    public String toString() {
        // Prints every icon byte, so the output grows with the icon size; rank and user
        // are not printed.
        return "AppEntity{" +
                "id=" + id +
                ", packageName='" + packageName + '\'' +
                ", className='" + className + '\'' +
                ", label=" + label +
                ", normalizedLabel=" + normalizedLabel +
                ", flags=" + flags +
                ", icon=" + Arrays.toString(icon) +
                ", iconColorVibrant=" + iconColorVibrant +
                ", versionCode=" + versionCode +
                ", storeCategory='" + storeCategory + '\'' +
                ", appType=" + appType +
                ", addedToDBDate=" + addedToDBDate +
                ", installDate=" + installDate +
                ", lastUpdatedDate=" + lastUpdatedDate +
                ", usageRank=" + usageRank +
                '}';
    }
}
