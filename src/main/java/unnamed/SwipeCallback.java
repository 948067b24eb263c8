/*
 * Drives swipe and drag gestures on tiles for an ItemTouchHelper and forwards them to a
 * TileStateListener. getMovementFlags sets the allowed directions for each item. onChildDraw
 * tracks swipe progress, while onSwiped and clearView close the gesture. Two flags persist between
 * calls: swiping, set once a swipe passes 0.1 progress, and moved, set by a successful move and
 * cleared after onTileCleared.
 */
package unnamed;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.util.LauncherUtils;

public class SwipeCallback extends androidx.recyclerview.widget.ItemTouchHelper.SimpleCallback {
  private TileStateListener actions;
  private boolean swiping = false;
  private boolean moved = false;

  public SwipeCallback(AppComponents launcher, int dragDirs, int swipeDirs, TileStateListener actions) {
    super(dragDirs, swipeDirs);
    this.actions = actions;
  }

  @Override
  public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
    // Reports the tile as swiped only when no swipe was tracked as started; otherwise it reports
    // the swipe finished and resets the flag.
    if(!swiping) {
      if(holder instanceof TileAdapter.TileHolder)
        actions.onTileSwiped((TileAdapter.TileHolder)holder, direction);
    } else {
      if(holder instanceof TileAdapter.TileHolder)
        actions.onSwipeFinished((TileAdapter.TileHolder)holder);
      swiping = false;
    }
  }

  @Override
  public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
    ScreenItem item;
    int swipeFlags = 0;
    int dragFlags = 0;
    // Holders without item state get no flags, so they can be neither swiped nor dragged. Dragging
    // is gated by canDropItem.
    if(holder instanceof TileAdapter.TileHolder && (item = actions.getItemAt(holder)) != null) {
      int itemFlags = item.getExtraState();
      // 32: swipe towards the end
      if((itemFlags & 2) != 0 || (itemFlags & 4) != 0)
        swipeFlags |= 32;
      // 16: swipe towards the start
      if((itemFlags & 1) != 0)
        swipeFlags |= 16;
      // 3: drag up and down
      if(actions.canDropItem(item))
        dragFlags = 3;
    }
    return makeMovementFlags(dragFlags, swipeFlags);
  }

  @Override
  public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder rv, RecyclerView.ViewHolder t) {
    // Reorders through the listener by adapter position, and only a successful move marks the
    // gesture so that clearView reports it.
    boolean moved = actions.onItemMove(rv.getAdapterPosition(), t.getAdapterPosition());
    if(moved) this.moved = true;
    return moved;
  }

  @Override
  public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int direction) {
    super.onSelectedChanged(viewHolder, direction);
  }

  @Override
  public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
    // 1: swiping, 2: dragging
    if(actionState == 1) {
      // Progress is dX relative to half the item width, with the sign flipped for right-to-left: a
      // 400-pixel tile dragged 100 pixels gives 0.5.
      float progress = dX / viewHolder.itemView.getWidth() / 0.5f;
      if(LauncherUtils.isRtl)
        progress *= -1;
      float absProgress = Math.abs(progress);
      if(viewHolder instanceof TileAdapter.SwipeDismissHolder) {
        TileAdapter.SwipeDismissHolder holder = (TileAdapter.SwipeDismissHolder) viewHolder;
        // A dismissable holder slides its own container and fades in its swipe background, fully
        // opaque at half the width, then returns before the tracking below; swipes never reach
        // super.onChildDraw.
        if(progress < 0 && holder.canSwipeEnd() || progress > 0 && holder.canSwipeStart()) {
          holder.container.setX(dX);
          View swipeContainer = holder.swipeContainer;
          if(swipeContainer != null) {
            swipeContainer.setAlpha(Math.min(1f, absProgress));
          }
          return;
        }
      }
      // While the finger is down, rising above 0.1 starts a swipe and falling back below 0.1
      // cancels it; the second argument to onSwipeStarted is whether the progress is positive.
      if(isCurrentlyActive) {
        if(swiping) {
          if(absProgress < 0.1) {
            swiping = false;
            actions.onSwipeCancelled((TileAdapter.TileHolder)viewHolder);
          }
        } else if(absProgress > 0.1) {
          swiping = true;
          actions.onSwipeStarted((TileAdapter.TileHolder)viewHolder, progress > 0.1);
        }
      }
    } else if(actionState == 2) {
      super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
  }

  @Override
  public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    super.clearView(recyclerView, viewHolder);

    // Resets the dismissable holder's offset and fade, clears swiping, and reports onTileCleared
    // once for a gesture that moved a tile.
    if(viewHolder instanceof TileAdapter.SwipeDismissHolder) {
      TileAdapter.SwipeDismissHolder holder = (TileAdapter.SwipeDismissHolder) viewHolder;
      View swipeContainer = holder.swipeContainer;
      if(swipeContainer != null)
        swipeContainer.setAlpha(0);
      holder.container.setX(0);
    }

    swiping = false;

    if(moved) {
      actions.onTileCleared(viewHolder);
      moved = false;
    }
  }

  @Override
  public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
    // This matches the 0.5 divisor in onChildDraw, so a swipe completes when progress reaches 1.
    return 0.5f;
  }

  @Override
  public boolean isLongPressDragEnabled() {
    return false;
  }

  @Override
  public float getSwipeEscapeVelocity(float defaultValue) {
    // Dividing by 1.25 lowers the fling speed needed to dismiss to 80% of the default.
    return defaultValue / 1.25f;
  }
}
