package unnamed;

import android.graphics.drawable.Drawable;
import android.util.LruCache;

import dralalio.launcher.core.AppComponents;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Screen type 11 showing the icons of the first pack; openIconPack moves to IconSearchMode with
 * all loaded packs.
 */
public class IconPackMode extends Screen implements IconPicker {
    private final IconPackDrawables iconPack;
    private final AppInfoItem app;
    private boolean loaded;
    private List<IconCategory> packs;
    private LruCache<Integer, Drawable> iconCache = new LruCache<>(100);

    public IconPackMode(AppComponents launcher, IconPackDrawables iconPack, AppInfoItem app) {
        super(launcher, 11, new Integer[0]);
        packs = Collections.emptyList();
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

    public void openIconPack() {
        // Does nothing until packs have been shown.
        if (packs.isEmpty()) {
            return;
        }
        launcher.appLoader.setMode(new IconSearchMode(launcher, iconPack, app, packs), false);
    }

    @Override
    public void onIconSelected(Drawable icon) {
        new AddItemTask().execute(new AddItemTask.AddItemParams[]{new AddItemTask.AddItemParams(launcher, app, icon)});
        launcher.prefsHelper.finish(false);
    }

    @Override
    public void bind() {
        super.bind();
        launcher.shortcutStore.setPickingIcon(true);
        // Cached pack lists are shown at once; otherwise the loader calls storePacks when done.
        List<IconCategory> packs = launcher.featureFlags.getIconCategories(iconPack);
        if (packs != null) {
            showPacks(packs);
        } else {
            new PackItemsLoader().execute(new PackItemsLoader.LoadParams[]{new PackItemsLoader.LoadParams(this)});
        }
    }

    @Override
    public void unmarkDirty() {
        super.unmarkDirty();
        launcher.shortcutStore.setPickingIcon(false);
    }

    public void storePacks(List<IconCategory> packs) {
        launcher.featureFlags.putIconCategories(iconPack, packs);
        showPacks(packs);
    }

    private void showPacks(List<IconCategory> packs) {
        // Leaving the screen, already having entries, or an empty result all end the picker with
        // an error instead of showing icons.
        if (!screenManager.getCurrentMode().equals(this) || !entries.isEmpty() || packs.isEmpty()) {
            ErrorReporter.showUnknownError(launcher.context);
            launcher.prefsHelper.finish(true);
            return;
        }
        this.packs = packs;
        entries = new ArrayList<>(packs.size());
        // Only the first pack's icons fill the grid.
        for (IconEntry icon : packs.get(0).getIcons()) {
            entries.add(new CustomIconHsi(launcher, this, icon));
        }
        screenManager.replaceAll(entries);
        loaded = true;
        launcher.appStore.setMode(getToolbarMode());
    }

    @Override
    public IconPackDrawables getIconPack() {
        return iconPack;
    }

    @Override
    public void refreshItems() {
        entries = Collections.emptyList();
    }

    @Override
    protected int getToolbarMode() {
        // Toolbar mode 0 until packs are shown.
        return loaded ? 7 : 0;
    }

    /**
     * Equal only to another IconPackMode with an equal provider that also passes Screen.equals;
     * hashCode uses just the provider, which stays consistent with that.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof IconPackMode)) {
            return false;
        }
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
