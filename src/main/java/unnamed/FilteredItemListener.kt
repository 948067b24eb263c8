package unnamed

/**
 * Sends inserts, updates and replacements to one onItemChanged hook with only the position.
 */
@JvmSuppressWildcards
abstract class FilteredItemListener(private val feedTypes: Array<Int>?) : ItemInfoListener {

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

    override fun isFeedAllowed(feedType: Int): Boolean {
        // With no type array, every feed is allowed; otherwise only types in the array are.
        return feedTypes?.contains(feedType) ?: true
    }

}
