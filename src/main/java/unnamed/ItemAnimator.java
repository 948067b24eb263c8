package unnamed;

import androidx.recyclerview.widget.RecyclerView;

public class ItemAnimator extends androidx.recyclerview.widget.e {
  @Override
  public boolean h(RecyclerView.x item) {
    // Media and clock holders return true here whatever the superclass would decide.
    return (item instanceof TileAdapter.MediaHolder) ||
        (item instanceof TileAdapter.ClockHolder) ||
        super.h(item);
  }

  @Override
  public boolean a(RecyclerView.x current, RecyclerView.x replacement, int curX, int curY, int dx, int dy) {
    // For media and clock tiles whose change keeps the same holder, this returns false after
    // a(current, true) and skips the superclass path.
    if(replacement == current &&
        (current instanceof TileAdapter.MediaHolder || current instanceof TileAdapter.ClockHolder)) {
      a(current, true);
      return false;
    }
    return super.a(current, replacement, curX, curY, dx, dy);
  }
}
