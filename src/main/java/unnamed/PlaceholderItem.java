/*
 * Empty filler tile that takes a given span and item id, binds nothing, and sits in the
 * TYPE7_SECTION scroll section.
 */
package unnamed;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.scrollbar.ScrollManager;

public class PlaceholderItem extends ScreenItem implements TypedItem {

    private int span;

    public PlaceholderItem(AppComponents appComponents, int span, long itemId) {
        // The three-argument form always uses view type 7.
        this(appComponents, span, 7, itemId);
        this.span = span;
    }

    /**
     * Passes the item id and the chosen view type to the base.
     */
    public PlaceholderItem(AppComponents appComponents, int span, int viewType, long itemId) {
        super(appComponents, viewType, itemId);
        this.span = span;
    }

    @Override
    public int getSpan() {
        return span;
    }

    @Override
    public ScrollManager.Section getScrollSection() {
        return ScrollManager.Section.TYPE7_SECTION;
    }

    @Override
    protected void bindViewHolder(TileAdapter.TileHolder holder) {
    }

    @Override
    public boolean equals(Object other) {
        // Any two placeholders are equal, whatever their span, view type or id.
        return other instanceof PlaceholderItem;
    }

    @Override
    public int getGroup() {
        return 0;
    }
}
