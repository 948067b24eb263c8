package unnamed;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.scrollbar.ScrollManager;

/**
 * An empty spacer tile whose first int sets its span.
 */
public class PlaceholderItem extends ScreenItem implements TypedItem {

    private int type;

    public PlaceholderItem(AppComponents appComponents, int i, long j) {
        // The three-argument form always uses id 7.
        this(appComponents, i, 7, j);
        this.type = i;
    }

    public PlaceholderItem(AppComponents appComponents, int i, int id, long validationId) {
        super(appComponents, id, validationId);
        this.type = i;
    }

    @Override
    public int getSpan() {
        return type;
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
        // All placeholders compare equal regardless of span, so a list diff treats any two as the
        // same item.
        return other instanceof PlaceholderItem;
    }

    @Override
    public int getGroup() {
        return 0;
    }
}
