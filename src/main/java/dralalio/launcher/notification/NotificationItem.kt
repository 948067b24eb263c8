package dralalio.launcher.notification

import android.view.View
import dralalio.launcher.R
import dralalio.launcher.core.AppComponents
import unnamed.ItemEntry
import unnamed.ItemHost
import unnamed.TileAdapter.PreviewNotificationHolder
import unnamed.TileAdapter.TileHolder
import unnamed.WrappedItem

/**
 * Wraps a tile item and adds a notification preview; it always uses type 4 and takes its key from
 * the wrapped item.
 */
class NotificationItem : ItemEntry, ItemHost {
    private val wrappedItem: WrappedItem
    private val notification: LauncherNotification
    private var state: Int = 0

    /**
     * Without a source entry, index is -1 and origin 0.
     */
    constructor(mainViewModel: AppComponents, wrappedHSI: WrappedItem,
                notification: LauncherNotification)
    : this(mainViewModel, wrappedHSI, notification, -1, 0)

    constructor(mainViewModel: AppComponents, wrappedHSI: ItemEntry,
                notification: LauncherNotification)
    : this(mainViewModel, wrappedHSI, notification, wrappedHSI.getIndex(), wrappedHSI.getOrigin())

    constructor(mainViewModel: AppComponents, wrappedItem: WrappedItem,
                notification: LauncherNotification, index: Int, origin: Int)
    : super(mainViewModel, 4, index, origin, wrappedItem.getItemKey()) {
        this.wrappedItem = wrappedItem
        this.notification = notification
        state = 1
        // a notification item never wraps another notification item
        if (this.wrappedItem is NotificationItem)
            throw RuntimeException()
        // The notification learns it is wrapped before the extra state bit 1 is set.
        getLauncherNotification().onWrapped()
        extraState = extraState or 1
    }

    override fun getLauncherNotification(): LauncherNotification {
        return notification
    }

    fun getWrappedItem(): WrappedItem {
        return wrappedItem
    }

    override fun getFlags(): Int {
        return state
    }

    override fun setFlags(flags: Int) {
        // Flags go to the wrapped item as well, keeping both in step.
        wrappedItem.setFlags(flags)
        state = flags
    }

    override fun onTileAttached(viewHolder: TileHolder) {
        super.onTileAttached(viewHolder)
        getLauncherNotification().attachPreview(
            getItemKey(),
            viewHolder as PreviewNotificationHolder
        )
    }

    fun detachViewHolder(viewHolder: TileHolder) {
        getLauncherNotification().detachPreview(
            getItemKey(),
            viewHolder as PreviewNotificationHolder
        )
    }

    override fun attachClickListener(viewHolder: TileHolder, v: View) {
        // Only the expand button is handled here; every other view keeps the default click
        // behaviour.
        if (v.id != R.id.expand_button) {
            super.attachClickListener(viewHolder, v)
        } else {
            viewHolder.iconView?.let { view ->
                viewModel.cacheManager.onExpandClicked(getItemKey(), view)
            }
        }
    }

    override fun scrollTo(pos: Int, direction: Int) {
        when (direction) {
            16 -> {
                // For direction 16 the notification may consume the action; the item is refreshed
                // only when it does not.
                if (!getLauncherNotification().handleAction(false))
                    screenManager.notifyItem(pos)
            }
            else -> {
                screenManager.notifyItem(pos)
            }
        }
    }
}
