package unnamed

/**
 * Sends inserts, updates and replacements to one onItemChanged hook with only the position.
 */
@JvmSuppressWildcards
abstract class FilteredItemListener(private val hiddenItemIds: Array<Int>?) : ItemInfoListener {

    override fun onItemInserted(position: Int, itemInfo: ItemInfo) {
        onItemChanged(position)
    }

    override fun onItemUpdated(position: Int, itemInfo: ItemInfo) {
        onItemChanged(position)
    }

    override fun onItemsReplaced(position: Int, oldItemInfoList: List<ItemInfo>, newItemInfoList: List<ItemInfo>) {
        onItemChanged(position)
    }

    open fun onItemChanged(position: Int) {
        // override me
    }

    override fun isItemAllowed(itemId: Int): Boolean {
        // With no id array, every item is allowed; otherwise only ids in the array are.
        return hiddenItemIds?.contains(itemId) ?: true
    }

}
