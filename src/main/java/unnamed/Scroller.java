package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import dralalio.launcher.core.AppComponents;

/**
 * Scrolls the home list on behalf of items that move their own content (e.g. a notification card
 * whose actions slide). The home activity hands over its list while it exists.
 */
public class Scroller {

    /**
     * The list being scrolled and the page (screen type) it shows.
     */
    public static class Target {
        public final int page;
        public final RecyclerView list;

        Target(int page, RecyclerView list) {
            this.page = page;
            this.list = list;
        }
    }

    private AppComponents launcher;
    private RecyclerView list;

    /**
     * Must run before getTarget or select is called with a list set, since both read
     * launcher.modeController.
     */
    public void attach(AppComponents launcher) {
        this.launcher = launcher;
    }

    public void setList(RecyclerView list) {
        this.list = list;
    }

    /**
     * null while no home list exists.
     */
    public Target getTarget() {
        // A new Target on each call. Its page is the mode current at that moment.
        return list == null ? null : new Target(launcher.modeController.getMode(), list);
    }

    /**
     * Brings the item into view when its page is still the one shown.
     */
    public void select(int page, ScreenItem item) {
        // If the page changed after the caller took its Target, the list no longer shows the item,
        // so nothing scrolls.
        if (list != null && page == launcher.modeController.getMode()) {
            int position = launcher.modeController.getTileAdapter().getItems().indexOf(item);
            // indexOf compares with equals. An item no longer among the adapter's items gives -1,
            // and the list stays put.
            if (position >= 0) {
                list.smoothScrollToPosition(position);
            }
        }
    }

    /**
     * Builds every tile's holder anew, for holders that read settings only when built (the clock).
     */
    public void rebuildTiles() {
        if (list != null) {
            // Setting the adapter again also empties the list's pool of old holders.
            list.setAdapter(list.getAdapter());
        }
    }

    public void scrollBy(int dy) {
        if (list != null) {
            // Vertical only: x is always 0.
            list.scrollBy(0, dy);
        }
    }
}
