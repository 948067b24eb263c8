/*
 * Contract for items that carry an on/off state and copy it into a tile holder.
 */
package unnamed

import unnamed.TileAdapter.TileHolder

interface Checkable : ItemInfoProvider {
    fun isChecked(): Boolean

    fun bindCheckState(viewHolder: TileHolder)
}
