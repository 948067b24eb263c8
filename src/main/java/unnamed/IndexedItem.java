/*
 * List item placed in section 2 at a caller-supplied index, so the adapter orders these after
 * section 0 and by index. hasSameFlags compares only section and position, while hasSameItemId
 * requires the very same object.
 */
package unnamed;

import dralalio.launcher.core.AppComponents;

public class IndexedItem extends ItemEntry implements SectionedItem {

    private final int index;

    public IndexedItem(AppComponents launcher, int viewType, ItemInfo itemInfo, int index) {
        super(launcher, viewType, 0, 0, itemInfo);
        this.index = index;
    }

    @Override
    public boolean hasSameFlags(ScreenItem newItem) {
        if (this == newItem) return true;
        // Any SectionedItem with the same section and position counts as equal contents, whatever
        // its class.
        if (!(newItem instanceof SectionedItem)) return false;
        SectionedItem other = (SectionedItem) newItem;
        if (other.getSection() != getSection()) return false;
        if (other.getPosition() != getPosition()) return false;
        return true;
    }

    @Override
    public int getSection() {
        return 2;
    }

    @Override
    public int getPosition() {
        return index;
    }

    @Override
    public boolean hasSameItemId(ScreenItem newItem) {
        return this == newItem;
    }

    @Override
    public int getSpan() {
        return 0;
    }
}
