package unnamed;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag and swipe stages of a tile, reported by SwipeCallback to the adapter that holds the items.
 */
public interface TileStateListener {
    /**
     * Positions are adapter positions at the moment of the move.
     */
    boolean onItemMove(int fromPosition, int toPosition);

    /**
     * Asked before a drop; false refuses the item.
     */
    boolean canDropItem(ScreenItem item);

    void onTileCleared(RecyclerView.ViewHolder viewHolder);

    void onSwipeStarted(TileAdapter.TileHolder holder, boolean towardsStart);

    void onSwipeFinished(TileAdapter.TileHolder holder);

    void onSwipeCancelled(TileAdapter.TileHolder holder);

    void onTileSwiped(TileAdapter.TileHolder holder, int direction);

    /**
     * Maps a holder back to its item for the callback.
     */
    ScreenItem getItemAt(RecyclerView.ViewHolder holder);
}
