package unnamed;

import dralalio.launcher.core.AppComponents;

import java.util.Comparator;

/**
 * Not persistent; its order comes from the comparator.
 */
public class SortedItemList extends Feed {
    /**
     * Shared ordering for AppInfoItem instances, delegating to compareItems.
     */
    public static Comparator<AppInfoItem> comparator = (first, second) -> SortedItemList.compareItems(first, second);

    public SortedItemList(final int feedType, final AppComponents appComponents) {
        super(feedType, appComponents);
    }

    // Orders by sort key, then usage rank and rank (descending), then label, then record id (descending)
    private static int compareItems(final AppInfoItem first, final AppInfoItem second) {
        final int bySortKey = first.getSortKey().compareWith(second.getSortKey());
        if (bySortKey != 0) {
            return bySortKey;
        }
        // Operands are swapped, so higher usage ranks sort first; ranks below do the same.
        final int byUsageRank = second.getUsageRank() - first.getUsageRank();
        if (byUsageRank != 0) {
            return byUsageRank;
        }
        final int byRank = second.getRank() - first.getRank();
        if (byRank != 0) {
            return byRank;
        }
        final int byLabel = first.label.compareTo(second.label);
        if (byLabel != 0) {
            return byLabel;
        }
        // Final tie-break: the higher record id sorts first.
        return second.getData().id - first.getData().id;
    }

    @Override
    public boolean isPersistent() {
        return false;
    }
}
