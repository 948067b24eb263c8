package unnamed;

import androidx.recyclerview.widget.RecyclerView;

public class ItemAnimator extends androidx.recyclerview.widget.DefaultItemAnimator {
  @Override
  public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder item) {
    // Media and clock holders return true here whatever the superclass would decide.
    return (item instanceof TileAdapter.MediaHolder) ||
        (item instanceof TileAdapter.ClockHolder) ||
        super.canReuseUpdatedViewHolder(item);
  }

  @Override
  public boolean animateChange(RecyclerView.ViewHolder current, RecyclerView.ViewHolder replacement, int curX, int curY, int dx, int dy) {
    // For media and clock tiles whose change keeps the same holder, this returns false after
    // dispatchChangeFinished(current, true) and skips the superclass path.
    if(replacement == current &&
        (current instanceof TileAdapter.MediaHolder || current instanceof TileAdapter.ClockHolder)) {
      dispatchChangeFinished(current, true);
      return false;
    }
    return super.animateChange(current, replacement, curX, curY, dx, dy);
  }
}
