/*
 * Exposes the item info behind a tile, or null when there is none.
 */
package unnamed

interface ItemInfoProvider {
    fun getItemInfo(): ItemInfo?
}
