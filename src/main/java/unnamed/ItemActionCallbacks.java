/*
 * Declares what a tile list asks of its owner: whether an item may be swiped or moved, and how
 * swipes and cleared state are reported.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

public interface ItemActionCallbacks {
  boolean canSwipeItem(ScreenItem item);

  void onItemSwiped(TileAdapter.TileHolder holder, int direction);

  void clearItemState(RecyclerView.ViewHolder holder);

  boolean canMoveItems(int fromPosition, int toPosition);

  ScreenItem getItemState(RecyclerView.ViewHolder holder);
}
