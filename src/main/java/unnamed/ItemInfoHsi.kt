/*
 * Base class for screen items built on an ItemInfo. The item id defaults to the info's data value
 * and the scroll section to its sort key. Binding writes the info's title and icon into the
 * holder, and clicks are forwarded to the info with this item as context.
 */
package unnamed

import android.view.View
import dralalio.launcher.core.AppComponents
import dralalio.launcher.scrollbar.ScrollManager

abstract class ItemInfoHsi(
    launcher: AppComponents,
    viewType: Int,
    private val itemInfo: ItemInfo,
    itemId: Long = itemInfo.data.toLong(),
    private val section: ScrollManager.Section = itemInfo.sortKey
) : ScreenItem(launcher, viewType, itemId), ItemInfoProvider {

    /**
     * Starts at 4 and is read and written only through extraState.
     */
    private var swipeFlags = 4

    override fun getItemInfo(): ItemInfo {
        return itemInfo
    }

    override val scrollSection: ScrollManager.Section get() {
        return section
    }

    override var extraState: Int
        get() = swipeFlags
        set(state) {
            swipeFlags = state
        }

    public override fun bindViewHolder(viewHolder: ItemViewHolder) {
        val headerTextView = viewHolder.headerTextView
        // If bit 4 of flags is set, the title is blanked. For example, flags 5 gives 5 and 4 = 4,
        // so the text is empty, while flags 3 gives 0, so the title is shown.
        headerTextView.text = if ((flags and 4) == 4) "" else getItemInfo().title
        viewHolder.iconImageView?.setImageDrawable(getItemInfo().icon)
    }

    override fun onItemClick(viewHolder: ItemViewHolder, v: View) {
        super.onItemClick(viewHolder, v)
        // The base click handling runs first, then the ItemInfo handles the click with this item
        // passed in.
        getItemInfo().onClick(v, this)
    }

    override fun toString(): String {
        return "ItemInfoHSI(itemInfo=${getItemInfo()})"
    }
}
