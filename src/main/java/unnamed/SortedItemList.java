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
    public static Comparator<AppInfoItem> comparator = (a1, a2) -> SortedItemList.compareItems(a1, a2);

    public SortedItemList(final int n, final AppComponents appComponents) {
        super(n, appComponents);
    }

    // Orders by sort key, then usage rank and rank (descending), then label, then record id (descending)
    private static int compareItems(final AppInfoItem appInfoItem, final AppInfoItem appInfoItem2) {
        final int a = appInfoItem.getSortKey().compareWith(appInfoItem2.getSortKey());
        if (a != 0) {
            return a;
        }
        // Operands are swapped, so higher usage ranks sort first; ranks below do the same.
        final int n = appInfoItem2.getUsageRank() - appInfoItem.getUsageRank();
        if (n != 0) {
            return n;
        }
        final int n2 = appInfoItem2.getRank() - appInfoItem.getRank();
        if (n2 != 0) {
            return n2;
        }
        final int compareTo = appInfoItem.label.compareTo(appInfoItem2.label);
        if (compareTo != 0) {
            return compareTo;
        }
        // Final tie-break: the higher record id sorts first.
        return appInfoItem2.getData().id - appInfoItem.getData().id;
    }

    @Override
    public boolean isPersistent() {
        return false;
    }
}
