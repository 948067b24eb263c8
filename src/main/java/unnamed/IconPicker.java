package unnamed;

import android.graphics.drawable.Drawable;

/**
 * A screen that lists one icon pack's icons for the user to pick from; its CustomIconHsi tiles
 * load and cache the icons through it.
 */
public interface IconPicker {
    /**
     * Receives the drawable of the tile the user picked.
     */
    void onIconSelected(Drawable icon);

    IconPackDrawables getIconPack();

    Drawable getCachedIcon(int position);

    void cacheIcon(int position, Drawable icon);
}
