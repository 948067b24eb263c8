/*
 * Shows another launcher item as a notification-preview tile and carries the LauncherNotification
 * whose content it displays. The constructor resolves that content first and then sets bit 1 of
 * extraState. Writes to flags are copied into the wrapped item. Binding and detaching a view
 * holder hand the preview holder to the notification to fill in. A click on the expand button
 * expands the preview, other clicks use the default behaviour, and swipes either cancel the
 * notification or redraw the row.
 */
package dralalio.launcher.notification

import android.view.View
import dralalio.launcher.R
import dralalio.launcher.core.AppComponents
import unnamed.ItemEntry
import unnamed.NotificationSource
import unnamed.TileAdapter.PreviewNotificationHolder
import unnamed.TileAdapter.TileHolder
import unnamed.WrappedItem

class NotificationItem : ItemEntry, NotificationSource {
    private val wrappedItem: WrappedItem
    private val notification: LauncherNotification
    private var state: Int = 0

    /**
     * The short constructors only supply index and origin. This one passes -1 and 0, and the next
     * one passes the wrapped entry's span and group.
     */
    constructor(launcher: AppComponents, wrappedHSI: WrappedItem,
                notification: LauncherNotification)
    : this(launcher, wrappedHSI, notification, -1, 0)

    constructor(launcher: AppComponents, wrappedHSI: ItemEntry,
                notification: LauncherNotification)
    : this(launcher, wrappedHSI, notification, wrappedHSI.getSpan(), wrappedHSI.getGroup())

    constructor(launcher: AppComponents, wrappedItem: WrappedItem,
                notification: LauncherNotification, index: Int, origin: Int)
    : super(launcher, 4, index, origin, wrappedItem.getItemKey()) {
        this.wrappedItem = wrappedItem
        this.notification = notification
        // The local state starts at 1. The wrapped item's flags are not changed here, because only
        // the flags setter copies values into it.
        state = 1
        // a notification item never wraps another notification item
        if (this.wrappedItem is NotificationItem)
            throw RuntimeException()
        // The preview's text is read before the extra state bit 1 is set.
        getLauncherNotification().resolveContent()
        extraState = extraState or 1
    }

    fun getLauncherNotification(): LauncherNotification {
        return notification
    }

    override fun getNotification(): LauncherNotification = notification

    fun getWrappedItem(): WrappedItem {
        return wrappedItem
    }

    /**
     * A read returns this item's own copy. A write goes to the wrapped item first and then to the
     * local copy, so after any assignment both hold the same value.
     */
    override var flags: Int
        get() = state
        set(flags) {
            wrappedItem.flags = flags
            state = flags
        }

    override fun bindViewHolder(viewHolder: TileHolder) {
        super.bindViewHolder(viewHolder)
        // The cast assumes that a holder bound to this item is a PreviewNotificationHolder. Any
        // other holder type throws ClassCastException.
        getLauncherNotification().bindDetails(
            getItemInfo(),
            viewHolder as PreviewNotificationHolder
        )
    }

    fun detachViewHolder(viewHolder: TileHolder) {
        getLauncherNotification().bindSubHeader(
            getItemInfo(),
            viewHolder as PreviewNotificationHolder
        )
    }

    override fun onItemClick(viewHolder: TileHolder, v: View) {
        // The expand button needs a non-null icon view. Without one, the click on it does nothing.
        if (v.id != R.id.expand_button) {
            super.onItemClick(viewHolder, v)
        } else {
            viewHolder.iconImageView?.let { view ->
                viewModel.cacheManager.onExpandClicked(getItemInfo(), view)
            }
        }
    }

    override fun onSwiped(pos: Int, direction: Int) {
        when (direction) {
            // Direction 16 cancels the notification. If cancel returns false, the row is redrawn
            // so the swiped tile reappears. Any other direction only redraws the row.
            16 -> {
                if (!getLauncherNotification().cancel(false))
                    screenManager.notifyItemChanged(pos)
            }
            else -> {
                screenManager.notifyItemChanged(pos)
            }
        }
    }
}
