/*
 * Callback that receives the home layout metrics when an item is selected.
 */
package unnamed;

import dralalio.launcher.util.HomeLayoutMetrics;

public interface ItemSelectionListener
{
    void onItemSelected(HomeLayoutMetrics metrics);
}
