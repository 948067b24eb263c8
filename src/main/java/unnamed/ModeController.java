/*
 * Owns the launcher's screens and the single TileAdapter that shows them. The home and all-apps
 * screens are made once in initModes and reused, while other types are built by Screen.create on
 * each switch. selectMode and setMode go through changeMode, which tells the old screen it is
 * leaving, unregisters it unless it is a main screen, sends the title broadcast and binds the new
 * screen. Most queries and edits read the adapter's current tiles, so results such as
 * collectPinnedApps describe what is on screen, not the feeds.
 */
package unnamed;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.notification.NotificationItem;
import dralalio.launcher.notification.RelativeTimeText;
import dralalio.launcher.util.BadgeTarget;
import dralalio.launcher.util.ModeChangeNotifier;

import java.util.ArrayList;
import java.util.List;

public class ModeController {
    private final AppComponents launcher;
    private HomeScreen homeMode;
    private ToolbarScreen drawerMode;
    private Screen currentMode;
    /**
     * Holds only home and drawer, in that order; updateAppsInModes walks just these two, so
     * temporary screens are not badged.
     */
    private final List<Screen> modes = new ArrayList<>(2);
    private final TileAdapter items;
    private final androidx.recyclerview.widget.ItemTouchHelper.Callback touchCallback;

    private boolean suspended;

    public ModeController(AppComponents launcher) {
        this.launcher = launcher;
        this.items = new TileAdapter();
        this.touchCallback = new SwipeCallback(launcher, 0, 0, items);
        // A placeholder screen of type -1, so changeMode has an old screen to call unmarkDirty on
        // during the first switch.
        this.currentMode = Screen.create(launcher, -1);
    }

    /**
     * Must run before refresh, getHomeMode or the building of any ItemSource, since those read
     * homeMode and drawerMode.
     */
    public void initModes() {
        homeMode = (HomeScreen) Screen.create(launcher, 0);
        drawerMode = (ToolbarScreen) Screen.create(launcher, 1);
        modes.add(homeMode);
        modes.add(drawerMode);
    }

    public void refresh(AppComponents launcher) {
        drawerMode.refreshItems();
        homeMode.initialize();
        items.attach(launcher);
    }

    public void activateFirstItem() {
        // Clicks only the first tile that carries an ItemInfo; earlier tiles of other kinds are
        // skipped, and nothing happens if no tile has one.
        for (ScreenItem item : items.getItems()) {
            if (item instanceof ItemInfoProvider) {
                ((ItemInfoProvider) item).getItemInfo().onClick(null, item);
                break;
            }
        }
    }

    public androidx.recyclerview.widget.ItemTouchHelper.Callback getTouchCallback() {
        return touchCallback;
    }

    public boolean canDropItem(ScreenItem item) {
        boolean allow = false;
        // Only home (type 0) and type 6 accept drops: on home only favorites can be dropped, and
        // on 6 only DefaultItemInfoHsi tiles. Every other type refuses.
        switch (currentMode.getScreenType()) {
            case 0:
                if (item instanceof ItemInfoProvider) {
                    ItemInfo itemInfo = ((ItemInfoProvider) item).getItemInfo();
                    allow = launcher.feedRegistry.favorites.containsItem(itemInfo);
                }
                break;
            case 6:
                allow = item instanceof DefaultItemInfoHsi;
                break;
        }
        return allow;
    }

    public void updateTitle() {
        ModeChangeNotifier.notifyModeChanged(launcher.context, currentMode.getScreenType());
    }

    public void onEnterMode() {
        currentMode.markDirty();
    }

    public void notifyAllChanged() {
        items.notifyItemRangeChanged(0, currentMode.getEntries().size());
    }

    public void reloadCurrentMode() {
        items.refreshItems(currentMode.getEntries());
    }

    public final void notifyRangeChanged(int positionStart, int itemCount) {
        items.notifyItemRangeChanged(positionStart, itemCount);
    }

    public void clearItems() {
        items.notifyAllRemoved();
    }

    public boolean moveItem(int from, int to) {
        if (from == to) {
            return false;
        }
        // Checks the tile now at the target position, not the dragged one; e.g. on screen 6 a
        // target that is not a DefaultItemInfoHsi refuses the move.
        ScreenItem item = getTileAdapter().getItems().get(to);
        if (!launcher.modeController.canDropItem(item)) {
            return false;
        }
        // canDropItem can allow a drop on home, but only type 6 reorders, through
        // AppsScreen.swapItems.
        if (currentMode.getScreenType() != 6) {
            return false;
        }
        return ((AppsScreen) currentMode).swapItems(from, to);
    }

    public void commitSelection() {
        currentMode.onShow();
    }

    public boolean hasPendingChanges() {
        return currentMode.isPinned();
    }

    public void resumeCurrentMode() {
        currentMode.onShow();
    }

    // stores the favorites in the order they are shown
    public void saveFavorites() {
        // On any other screen the favorites feed is left unchanged.
        if (currentMode.getScreenType() == 6) {
            launcher.feedRegistry.favorites.setItems(collectFavoriteApps());
        }
    }

    private List<ItemInfo> collectFavoriteApps() {
        Feed feed = launcher.feedRegistry.favorites;
        List<ItemInfo> list = new ArrayList<>(feed.getItems().size());
        for (ScreenItem screenItem : items.getItems()) {
            if (screenItem instanceof ItemInfoProvider) {
                ItemInfo itemInfo = ((ItemInfoProvider) screenItem).getItemInfo();
                // Keeps only items already in favorites and only the first tile of each, so
                // duplicate tiles yield one entry, in screen order.
                if (feed.containsItem(itemInfo) && !list.contains(itemInfo)) {
                    list.add(itemInfo);
                }
            }
        }
        return list;
    }

    public void updateAppsInModes(List<BadgeTarget> badgeTargets) {
        for (Screen screen : modes) {
            updateModeItems(badgeTargets, screen);
        }
    }

    private void updateModeItems(List<BadgeTarget> badgeTargets, Screen screen) {
        // Compares screen types, so adapter notifications go out only when the screen on display
        // has this type.
        boolean current = currentMode.getScreenType() == screen.getScreenType();
        List<ScreenItem> screenItems = screen.getEntries();
        for (int i = 0; i < screenItems.size(); i++) {
            ScreenItem item = screenItems.get(i);
            if (!(item instanceof WrappedItem)) continue;
            ItemInfo itemInfo = ((ItemInfoProvider) item).getItemInfo();
            // Replaces in place, so indexes stay stable while looping; only items whose getItemType is
            // 0 and whose user is in badgeTargets are swapped.
            if (badgeTargets.contains(itemInfo.getBadgeTarget()) && itemInfo.getItemType() == 0) {
                screenItems.set(i, launcher.notificationHandler.createNotificationItem((WrappedItem) item));
                if (current) {
                    notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * Notification tiles whose relative time is due are redrawn with a partial payload; nothing is
     * removed.
     */
    public void refreshDueRelativeTimes() {
        // Counts every tile, not only notifications, so it stays equal to the adapter position
        // passed to notifyItemChanged.
        int position = 0;
        for (ScreenItem item : items.getItems()) {
            if (item instanceof NotificationItem) {
                RelativeTimeText relativeTime = ((NotificationItem) item).getNotification().getRelativeTime();
                if (relativeTime != null && relativeTime.isUpdateDue()) {
                    // With a payload the adapter can rebind just part of the tile instead of the
                    // whole view.
                    items.notifyItemChanged(position, TileAdapter.PAYLOAD_NOTIFICATION);
                }
            }
            position++;
        }
    }

    public Screen getCurrentMode() {
        return currentMode;
    }

    public boolean isCurrentMode(Screen screen) {
        return currentMode.equals(screen);
    }

    public HomeScreen getHomeMode() {
        return homeMode;
    }

    public ToolbarScreen getDrawerMode() {
        return drawerMode;
    }

    public TileAdapter getTileAdapter() {
        return items;
    }

    public int getCurrentModeId() {
        return currentMode.getScreenType();
    }

    public void replaceAll(List<ScreenItem> items) {
        this.items.replaceItems(items);
    }

    public void appendItems(List<ScreenItem> items) {
        this.items.refreshItems(items);
    }

    /**
     * switchMode and setMode(int) are both selectMode with force false; getMode returns the same
     * value as getCurrentModeId.
     */
    public boolean switchMode(int newMode) {
        return selectMode(newMode, false);
    }

    public boolean setMode(int newMode) {
        return switchMode(newMode);
    }

    public int getMode() {
        return getCurrentModeId();
    }

    // The FAB acts on the current screen: a click commits it (Google search on home, search in
    // all apps, confirm in the favorites chooser), a long press and an upward fling do the others.
    public void handleFabLongPress() {
        currentMode.onHide();
    }

    public boolean handleFabFling() {
        return currentMode.onBackPressed();
    }

    public boolean selectMode(int newMode, boolean force) {
        // Without force, a switch is refused while suspended or when the target type is already
        // shown. force skips both checks, as finishBoot does for home.
        if (!force && (suspended || currentMode.getScreenType() == newMode)) {
            return false;
        }
        Screen newScreen;
        switch (newMode) {
            case 0:
                newScreen = homeMode;
                break;
            case 1:
                newScreen = drawerMode;
                break;
            default:
                // Types other than 0 and 1 get a new screen each time, filled by refreshItems
                // before bind, so no state carries over between visits.
                newScreen = Screen.create(launcher, newMode);
                newScreen.refreshItems();
                break;
        }
        changeMode(newScreen);
        return true;
    }

    public boolean setMode(Screen newScreen, boolean force) {
        // Same rules as selectMode, but for a screen that is already built; e.g. IconPackMode
        // moves to IconSearchMode this way with force false.
        if (!force && (suspended || currentMode.getScreenType() == newScreen.getScreenType())) {
            return false;
        }
        changeMode(newScreen);
        return true;
    }

    private void changeMode(Screen newScreen) {
        // The old screen's unmarkDirty runs first so it can clear flags such as searching or icon
        // picking. Home and drawer stay registered because they are reused.
        currentMode.unmarkDirty();
        if (!currentMode.isMainScreen()) {
            currentMode.unregister();
        }
        currentMode = newScreen;
        // The broadcast goes out before bind, so listeners learn the new type before the tiles
        // load.
        updateTitle();
        currentMode.bind();
    }

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    public int countPinned() {
        return collectPinnedApps().size();
    }

    /**
     * Reads the checked tiles in adapter order, skipping repeats of the same item. countPinned and
     * the ToolbarState titles rely on it reflecting what is on screen.
     */
    public List<ItemInfo> collectPinnedApps() {
        List<ItemInfo> selectedItems = new ArrayList<>();
        for (ScreenItem screenItem : items.getItems()) {
            if (!(screenItem instanceof Checkable)) {
                continue;
            }
            Checkable checkable = (Checkable) screenItem;
            if (checkable.isChecked() && !selectedItems.contains(checkable.getItemInfo())) {
                selectedItems.add(checkable.getItemInfo());
            }
        }
        return selectedItems;
    }

    public void removeFavorite(ToggleItemHsi item) {
        ItemInfo itemInfo = item.getItemInfo();
        List<ScreenItem> screenItems = items.getItems();
        // Every tile of the item is toggled, not just the first, and each gets a checked payload
        // so only the check mark redraws; the toolbar title then recounts.
        for (int i = 0; i < screenItems.size(); i++) {
            ScreenItem screenItem = screenItems.get(i);
            if (screenItem instanceof ToggleItemHsi) {
                ToggleItemHsi toggleItemHsi = (ToggleItemHsi) screenItem;
                if (toggleItemHsi.getItemInfo().equals(itemInfo)) {
                    toggleItemHsi.toggle();
                    items.notifyItemChanged(i, TileAdapter.PAYLOAD_CHECKED);
                }
            }
        }
        launcher.toolbarState.updateTitle();
    }

    public void notifyItemChanged(int position) {
        items.notifyItemChanged(position);
    }

    /**
     * Marks the tile at dataPosition changed, then animates its move to uiPosition; replaceItem
     * only animates the move.
     */
    public void insertItem(int dataPosition, int uiPosition) {
        items.notifyItemChanged(dataPosition);
        items.notifyItemMoved(dataPosition, uiPosition);
    }

    public void replaceItem(int dataPosition, int uiPosition) {
        items.notifyItemMoved(dataPosition, uiPosition);
    }
}
