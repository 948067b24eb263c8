/*
 * Searches an icon pack's categories for one app's replacement icon. search records the query and
 * starts IconSearchTask with the categories, the current results and the last result's category.
 * onSearchResult takes the new icons and reloads the adapter, if this screen is still current.
 * Selecting an icon runs AddItemTask and ends the long-press flow; leaving the screen clears the
 * search and picking flags.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.LruCache;

import dralalio.launcher.core.AppComponents;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen type 12 that searches icons across the categories passed in by IconPackMode; results
 * replace the entries wholesale.
 */
public class IconSearchMode extends Screen implements IconPicker {

    private final IconPackDrawables iconPack;
    private final AppInfoItem app;
    private final List<IconInfo> categories;
    private List<CustomIconHsi> searchResults;

    private String query = null;
    private String resultCategory = null;
    /**
     * Drawables are cached by icon key, at most 100; every result is an icon of the one pack, so
     * the cache holds when results change.
     */
    private LruCache<Integer, Drawable> iconCache = new LruCache<>(100);

    public IconSearchMode(AppComponents launcher, IconPackDrawables iconPack, AppInfoItem app, List<IconInfo> categories) {
        super(launcher, 12, new Integer[0]);
        entries = new ArrayList<>();
        searchResults = new ArrayList<>();
        this.iconPack = iconPack;
        this.app = app;
        this.categories = categories;
    }

    @Override
    public Drawable getCachedIcon(int position) {
        return iconCache.get(position);
    }

    @Override
    public void cacheIcon(int position, Drawable icon) {
        iconCache.put(position, icon);
    }

    @Override
    public IconPackDrawables getIconPack() {
        return iconPack;
    }

    @Override
    public void refreshItems() {
        // Copies searchResults, so changes to entries do not alter the list handed to the next
        // IconSearchTask.
        entries = new ArrayList<>(searchResults);
    }

    public void search(String query) {
        this.query = query;
        // Only starts the task; the tiles change later, in onSearchResult.
        new IconSearchTask().execute(new IconSearchTask.Params(launcher, this, categories, searchResults, resultCategory, query));
    }

    public boolean hasQuery() {
        return TextUtils.isEmpty(query);
    }

    public void onSearchResult(IconSearchTask.Result result) {
        // Results that arrive after the user has left this screen are dropped, so they cannot
        // reload another screen's tiles.
        if (!screenManager.getCurrentMode().equals(this)) {
            return;
        }
        // result.query becomes resultCategory and is passed back into the next IconSearchTask.
        resultCategory = result.query;
        searchResults = result.icons;
        refreshItems();
        screenManager.reloadCurrentMode();
    }

    @Override
    public void bind() {
        super.bind();
        // Both flags are set here and cleared in unmarkDirty, which ModeController.changeMode
        // calls on the screen being left.
        launcher.homeController.setSearching(true);
        launcher.homeController.setPickingIcon(true);
        launcher.analyticsLogger.logEvent("custom_icon_search");
    }

    @Override
    protected int getFabState() {
        return super.getFabState();
    }

    @Override
    protected int getToolbarMode() {
        return 8;
    }

    @Override
    public void unmarkDirty() {
        super.unmarkDirty();
        launcher.homeController.setPickingIcon(false);
        launcher.homeController.setSearching(false);
        // Reset so a later visit starts with no query and no category.
        query = null;
        resultCategory = null;
    }

    @Override
    public void onIconSelected(Drawable icon) {
        new AddItemTask().execute(new AddItemTask.AddItemParams[]{new AddItemTask.AddItemParams(launcher, app, icon)});
        launcher.tileLongPressHandler.finish(false);
    }

    @Override
    public void onItemsAdded(List<ItemInfo> items) {

    }

    @Override
    public void onItemsRemoved(List<ItemInfo> items) {

    }
}
