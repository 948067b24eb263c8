package unnamed

/**
 * A tile a NotificationItem can wrap while its app shows a notification preview: the wrapper takes
 * the item's info as its own and hands its flags on to it.
 */
interface WrappedItem {
    /**
     * A value set here is passed on to the wrapped item.
     */
    var flags: Int

    /**
     * The wrapped item's info, which the wrapper uses as its own.
     */
    fun getItemKey(): ItemInfo
}
