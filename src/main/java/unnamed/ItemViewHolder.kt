package unnamed

/**
 * The holders the Kotlin items bind to are the tile adapter's holders.
 */
typealias ItemViewHolder = TileAdapter.TileHolder
