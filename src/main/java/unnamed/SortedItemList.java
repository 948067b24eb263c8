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

    public SortedItemList(final int n, final AppComponents appComponents) {
        super(n, appComponents);
    }

    // Orders by sort key, then usage rank and rank (descending), then label, then record id (descending)
    private static int compareItems(final AppInfoItem first, final AppInfoItem second) {
        final int a = first.getSortKey().compareWith(second.getSortKey());
        if (a != 0) {
            return a;
        }
        // Operands are swapped, so higher usage ranks sort first; ranks below do the same.
        final int n = second.getUsageRank() - first.getUsageRank();
        if (n != 0) {
            return n;
        }
        final int n2 = second.getRank() - first.getRank();
        if (n2 != 0) {
            return n2;
        }
        final int compareTo = first.label.compareTo(second.label);
        if (compareTo != 0) {
            return compareTo;
        }
        // Final tie-break: the higher record id sorts first.
        return second.getData().id - first.getData().id;
    }

    @Override
    public boolean isPersistent() {
        return false;
    }
}
