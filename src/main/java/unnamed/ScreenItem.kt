/*
 * Base for list tiles. Each tile has a view type, an id that alone decides equality and hashing,
 * and a flag word for display and dimming. Binding goes through updateItemView, which matches the
 * view's visibility to the display flag and calls the subclass's bindViewHolder only for displayed
 * items. Ids and flags are compared separately, so a list can tell the same item apart from
 * changed content.
 */
package unnamed

import android.view.View
import dralalio.launcher.core.AppComponents
import dralalio.launcher.scrollbar.ScrollManager
import dralalio.launcher.util.IdGenerator
import unnamed.TileAdapter.TileHolder

abstract class ScreenItem @JvmOverloads constructor(launcher: AppComponents, val viewType: Int, val itemId: Long = IdGenerator.nextId()) {
    companion object {
        /**
         * The display bit (value 1) starts set, so new items are shown; dimming uses value 4.
         */
        const val FLAG_DISPLAY = 1 shl 0
        const val FLAG_DIMMED = 1 shl 2
    }

    protected val viewModel = launcher
    protected val context = launcher.context
    private val inputReceiver = launcher.inputHandler
    protected val screenManager = launcher.modeController

    open var flags = FLAG_DISPLAY
    open var extraState = 0
        protected set

    val isFlagged: Boolean
        get() = (flags and FLAG_DISPLAY) == FLAG_DISPLAY

    fun setFlagged(flagged: Boolean) {
        // Example: flags 5 with flagged false gives 5 and not 1, which is 4, so the dim bit is
        // kept.
        flags = if (flagged) flags or FLAG_DISPLAY else flags and FLAG_DISPLAY.inv()
    }

    fun setDimmed(dimmed: Boolean) {
        flags = if (dimmed) flags or FLAG_DIMMED else flags and FLAG_DIMMED.inv()
    }

    open val scrollSection: ScrollManager.Section
        get() = ScrollManager.Section.DEFAULT_SECTION

    fun updateSectionFlag(section: ScrollManager.Section) {
        // An item is displayed only when its own section equals the given one.
        setFlagged(this.scrollSection == section)
    }

    /**
     * The default redraws the item at the position and ignores the direction.
     */
    open fun onSwiped(position: Int, direction: Int) {
        screenManager.notifyItemChanged(position)
    }

    protected abstract fun bindViewHolder(viewHolder: TileHolder)

    open fun onItemClick(viewHolder: TileHolder, v: View) {}

    open fun hasSameItemId(other: ScreenItem): Boolean {
        return itemId == other.itemId
    }

    open fun hasSameFlags(other: ScreenItem): Boolean {
        return other.flags == flags
    }

    fun updateItemView(viewHolder: TileHolder) {
        val flagged = isFlagged
        val itemViewVisible = viewHolder.itemView.visibility == View.VISIBLE
        if (flagged != itemViewVisible) {
            // Hidden items become INVISIBLE rather than GONE, so they keep their space.
            viewHolder.itemView.visibility = if (flagged) View.VISIBLE else View.INVISIBLE
        }
        if (flagged) {
            // Hidden items are not bound, so their views may still hold earlier content.
            bindViewHolder(viewHolder)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other !is ScreenItem) return false
        // Only itemId counts, consistent with hashCode, so items of different types with the same
        // id are equal.
        return itemId == other.itemId
    }

    override fun hashCode(): Int {
        return itemId.hashCode()
    }

    override fun toString(): String {
        return "HSI(viewType=$viewType, itemID=$itemId)"
    }
}
