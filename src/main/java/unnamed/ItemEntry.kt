/*
 * Adapts an ItemInfo into a typed, wrapped screen item. The span and group are fixed at
 * construction, and the ItemInfo itself serves as the item key.
 */
package unnamed

import dralalio.launcher.core.AppComponents

open class ItemEntry(
    launcher: AppComponents,
    viewType: Int,
    private val span: Int,
    private var group: Int,
    itemInfo: ItemInfo
) : ItemInfoHsi(launcher, viewType, itemInfo), TypedItem, WrappedItem {

    override fun getItemKey(): ItemInfo {
        return getItemInfo()
    }

    override fun getSpan(): Int {
        return span
    }

    override fun getGroup(): Int {
        return group
    }
}
