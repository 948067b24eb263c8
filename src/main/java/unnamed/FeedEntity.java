/*
 * Holds one feed position: a CompositeKey item stored under a feed type and an index.
 */
package unnamed;

import dralalio.launcher.savesystem.sql.CompositeKey;

public class FeedEntity {
    public int feedType;
    public int feedIndex;

    public FeedEntity(CompositeKey item, int feedType, int feedIndex) {
        this.item = item;
        this.feedType = feedType;
        this.feedIndex = feedIndex;
    }

    public CompositeKey item;
}
