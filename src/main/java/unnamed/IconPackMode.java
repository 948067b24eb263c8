/*
 * Lets the user pick a replacement icon for one app from an icon pack. bind takes the pack's icon
 * categories from iconPackManager's cache or from PackItemsLoader, which hands them back through
 * storeCategories. showCategories then fills the grid and switches the toolbar. Picking an icon
 * runs AddItemTask with the app and drawable and ends the long-press flow. Drawables are kept in
 * an LRU cache keyed by grid position.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.util.LruCache;

import dralalio.launcher.core.AppComponents;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Screen type 11 showing the icons of the first category; openIconSearch moves to IconSearchMode
 * with all loaded categories.
 */
public class IconPackMode extends Screen implements IconPicker {
    private final IconPackDrawables iconPack;
    private final AppInfoItem app;
    /**
     * Turns true once a grid is shown, which switches getToolbarMode from 0 to 7.
     */
    private boolean loaded;
    private List<IconInfo> categories;
    /**
     * Holds at most 100 drawables keyed by grid position; beyond that, the least recently used one
     * is evicted.
     */
    private LruCache<Integer, Drawable> iconCache = new LruCache<>(100);

    public IconPackMode(AppComponents launcher, IconPackDrawables iconPack, AppInfoItem app) {
        super(launcher, 11, new Integer[0]);
        categories = Collections.emptyList();
        this.iconPack = iconPack;
        this.app = app;
    }

    @Override
    public Drawable getCachedIcon(int position) {
        return iconCache.get(position);
    }

    @Override
    public void cacheIcon(int position, Drawable icon) {
        iconCache.put(position, icon);
    }

    public void openIconSearch() {
        // Does nothing until categories have been shown.
        if (categories.isEmpty()) {
            return;
        }
        // force is false, so the switch is refused while the mode controller is suspended; the
        // type differs (12 against 11), so that check passes.
        launcher.modeController.setMode(new IconSearchMode(launcher, iconPack, app, categories), false);
    }

    @Override
    public void onIconSelected(Drawable icon) {
        new AddItemTask().execute(new AddItemTask.AddItemParams[]{new AddItemTask.AddItemParams(launcher, app, icon)});
        launcher.tileLongPressHandler.finish(false);
    }

    @Override
    public void bind() {
        super.bind();
        launcher.homeController.setPickingIcon(true);
        // Cached category lists are shown at once; otherwise the loader calls storeCategories when
        // done.
        List<IconInfo> categories = launcher.iconPackManager.getIconCategories(iconPack);
        if (categories != null) {
            showCategories(categories);
        } else {
            new PackItemsLoader().execute(new PackItemsLoader.LoadParams[]{new PackItemsLoader.LoadParams(this)});
        }
    }

    @Override
    public void unmarkDirty() {
        super.unmarkDirty();
        launcher.homeController.setPickingIcon(false);
    }

    public void storeCategories(List<IconInfo> categories) {
        // Stores the loaded list in iconPackManager, so a later bind for the same pack skips the
        // loader.
        launcher.iconPackManager.putIconCategories(iconPack, categories);
        showCategories(categories);
    }

    private void showCategories(List<IconInfo> categories) {
        // The grid is not filled if the user has left this screen before loading ended, if a grid
        // is already shown, or if the pack has no categories. In each of these cases an error is
        // shown and the long-press flow ends with finish(true).
        if (!screenManager.getCurrentMode().equals(this) || !entries.isEmpty() || categories.isEmpty()) {
            ErrorReporter.showUnknownError(launcher.context);
            launcher.tileLongPressHandler.finish(true);
            return;
        }
        this.categories = categories;
        // Capacity comes from the category count, not the icon count; the list grows as needed.
        entries = new ArrayList<>(categories.size());
        // Only the first category's icons fill the grid.
        for (IconEntry icon : categories.get(0).getIcons()) {
            entries.add(new CustomIconHsi(launcher, this, icon));
        }
        // Pushes the tiles straight to the adapter, since loading may end after bind has returned.
        screenManager.replaceAll(entries);
        loaded = true;
        // Runs after loaded is set, so the toolbar gets mode 7.
        launcher.toolbarState.setMode(getToolbarMode());
    }

    @Override
    public IconPackDrawables getIconPack() {
        return iconPack;
    }

    @Override
    public void refreshItems() {
        // An empty list is what showCategories needs before it will fill the grid.
        entries = Collections.emptyList();
    }

    @Override
    protected int getToolbarMode() {
        // Toolbar mode 0 until categories are shown.
        return loaded ? 7 : 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof IconPackMode)) {
            return false;
        }
        // Two pick screens are equal when Screen.equals holds and they use the same icon pack; the
        // app being edited is not compared. hashCode uses only iconPack, so equal screens share a
        // hash.
        if (!super.equals(o)) {
            return false;
        }
        IconPackMode that = (IconPackMode) o;
        return Objects.equals(iconPack, that.iconPack);
    }

    @Override
    public void onItemsAdded(List<ItemInfo> items) {
        // do nothing
    }

    @Override
    public void onItemsRemoved(List<ItemInfo> items) {
        // do nothing
    }

    @Override
    public int hashCode() {
        return Objects.hash(iconPack);
    }
}
