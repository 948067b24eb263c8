/*
 * Replaces all stored rows of one feed type: replaceRanks builds one FeedEntity per list item and
 * leaves the delete and insert to subclasses.
 */
package unnamed;

import dralalio.launcher.savesystem.sql.CompositeKey;

import java.util.List;

public abstract class RankListReplacer {
    public abstract void clear();

    public abstract void insertAll(FeedEntity... feeds);

    public abstract CompositeKey[] getRows(int feedType);

    public abstract int deleteRows(int feedType);

    /**
     * Each item's list index i goes into its FeedEntity. Old rows are deleted before the new ones
     * are inserted, so an empty list only deletes.
     */
    public void replaceRanks(final int feedType, final List<ItemInfo> list) {
        final FeedEntity[] feeds = new FeedEntity[list.size()];
        for (int i = 0; i < list.size(); ++i) {
            final ItemInfo itemInfo = list.get(i);
            feeds[i] = new FeedEntity(itemInfo.getData(), feedType, i);
        }
        deleteRows(feedType);
        insertAll(feeds);
    }
}
