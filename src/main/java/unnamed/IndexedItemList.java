/*
 * Extends Feed so that each item is also filed in a multimap under its badge target. Loading,
 * adding and removing call the superclass first. Adding and removing update the multimap only when
 * the superclass reports success. Whole-list reads come from the multimap rather than the
 * superclass list.
 */
package unnamed;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.imported.MultiMap;
import dralalio.launcher.util.BadgeTarget;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps a second index of the items, grouped by each item's getBadgeTarget() value, next to the list
 * held by ItemList; every change below updates both.
 */
public class IndexedItemList extends Feed {
    /**
     * An item must keep the same badge target while it is stored, because removal looks it up
     * under its current target.
     */
    private MultiMap<BadgeTarget, ItemInfo> itemsByKey;

    public IndexedItemList(int feedType, AppComponents appComponents) {
        super(feedType, appComponents);
        itemsByKey = new MultiMap<>();
    }

    @Override
    public List copyItems() {
        return getAllItems();
    }

    @Override
    public void setLoadedItems(List<ItemInfo> list) {
        super.setLoadedItems(list);
        Iterator it = list.iterator();
        while (it.hasNext()) {
            ItemInfo itemInfo = (ItemInfo) it.next();
            this.itemsByKey.putValue(itemInfo.getBadgeTarget(), itemInfo);
        }
    }

    @Override
    public void clearItems() {
        super.clearItems();
        this.itemsByKey.clear();
    }

    @Override
    public boolean tryAddItem(ItemInfo itemInfo) {
        boolean added = super.tryAddItem(itemInfo);
        if (added) {
            this.itemsByKey.putValue(itemInfo.getBadgeTarget(), itemInfo);
        }
        return added;
    }

    @Override
    public boolean tryRemoveItem(ItemInfo itemInfo) {
        boolean removed = super.tryRemoveItem(itemInfo);
        if (removed) {
            this.itemsByKey.removeValue(itemInfo.getBadgeTarget(), itemInfo);
        }
        return removed;
    }

    @Override
    protected void replaceItemsAndNotify(List<ItemInfo> list) {
        // Clearing both stores first keeps items of the replaced list from lingering in the
        // multimap.
        clearItems();
        items.addAll(list);
        Iterator it = list.iterator();
        while (it.hasNext()) {
            ItemInfo itemInfo = (ItemInfo) it.next();
            this.itemsByKey.putValue(itemInfo.getBadgeTarget(), itemInfo);
        }
        this.upToDate = false;
        saveIfNeeded(true);
    }

    /**
     * Returns a new list built group by group from the multimap, so it follows the badge-target
     * grouping rather than the superclass list's order; copyItems returns this list.
     */
    public ArrayList<ItemInfo> getAllItems() {
        ArrayList arrayList = new ArrayList();
        Iterator it = this.itemsByKey.keySet().iterator();
        while (it.hasNext()) {
            List list = this.itemsByKey.get((BadgeTarget) it.next());
            if (list != null) {
                arrayList.addAll(list);
            }
        }
        return arrayList;
    }
}
