package unnamed;

import android.view.View;

/**
 * Attaches the click and long-click handling of a tile's views; a holder calls it for each view
 * it wants handled.
 */
public interface TileInteractionListener {
    /**
     * Called once per view. A holder with several clickable views calls it for each of them.
     */
    void attachClickListener(TileAdapter.TileHolder holder, View view);

    void attachLongClickListener(TileAdapter.TileHolder holder, View view);
}
