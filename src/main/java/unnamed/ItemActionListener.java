/*
 * Declares notifications for a tile holder being selected or cleared.
 */
package unnamed;

import android.view.View;

public interface ItemActionListener {
  void onItemSelected(TileAdapter.TileHolder mover, View actionView);

  void onItemCleared(TileAdapter.TileHolder mover, View view);
}
