/*
 * Exposes the favorites feed as an item source: getItems returns the feed's own list, and
 * createItem builds an ItemEntry for an item only when that feed holds it.
 */
package unnamed;

import dralalio.launcher.core.AppComponents;

import java.util.List;

public class AppListSource extends ItemSource {
    private Feed apps;

    public AppListSource(AppComponents launcher) {
        super(launcher);
        apps = this.launcher.feedRegistry.favorites;
    }

    @Override
    public ItemEntry createItem(ItemInfo item) {
        // A negative index means the item is not a favorite, so createItem returns null for it.
        int index = apps.indexOfItem(item);
        Tracer.log("requestHSI: %s index: %s", item, index);
        return index >= 0 ? new ItemEntry(launcher, 0, 8, index, item) : null;
    }

    @Override
    public List<ItemInfo> getItems() {
        return apps.getItems();
    }

    @Override
    public void onItemsChanged(List<ItemInfo> items) {
    }
}
