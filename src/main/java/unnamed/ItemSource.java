/*
 * Base for the sources that feed the home screen: each lists its items, turns one into an
 * ItemEntry or null, and reacts to item changes.
 */
package unnamed;

import dralalio.launcher.core.AppComponents;

import java.util.List;

public abstract class ItemSource {
    protected final AppComponents launcher;
    protected final HomeScreen homeMode;

    public ItemSource(AppComponents launcher) {
        this.launcher = launcher;
        // Read once at construction, so sources must be built after ModeController.initModes, or
        // this stays null.
        this.homeMode = this.launcher.modeController.getHomeMode();
    }

    public abstract List<ItemInfo> getItems();

    public abstract ItemEntry createItem(ItemInfo info);

    public abstract void onItemsChanged(List<ItemInfo> ignores);
}
