package unnamed

/**
 * Callbacks for changes to an item list, plus a filter deciding which feed types are allowed.
 */
@JvmSuppressWildcards
interface ItemInfoListener {
    fun isFeedAllowed(feedType: Int): Boolean
    fun onItemsAdded(itemInfoList: List<ItemInfo>)
    fun onItemsReplaced(position: Int, oldItemInfoList: List<ItemInfo>, newItemInfoList: List<ItemInfo>)
    fun onItemsRemoved(itemInfoList: List<ItemInfo>)
    fun onItemUpdated(position: Int, itemInfo: ItemInfo)
    fun onItemInserted(position: Int, itemInfo: ItemInfo)
}
