package dralalio.launcher.util;

import unnamed.InfoItem;

/**
 * Told when an info tile's action has been taken, so the owner can update or drop the tile.
 */
public interface ItemListener {
    /**
     * Receives the tile whose action was just taken.
     */
    void onItemAction(InfoItem item);
}
