/*
 * Defines the basic header item, a full-section row of fixed height in the TYPE4 scroll section.
 * It sets the row's layout height when binding, and its equality covers the padding height on top
 * of ScreenItem's own check.
 */
package unnamed

import dralalio.launcher.core.AppComponents
import dralalio.launcher.scrollbar.ScrollManager
import dralalio.launcher.util.IdGenerator
import dralalio.launcher.util.LauncherUtils
import java.util.Objects

open class HeaderItem(
    launcher: AppComponents,
    viewType: Int,
    itemId: Long,
    private val paddingHeight: Int
) : ScreenItem(launcher, viewType, itemId), TypedItem {

    /**
     * This convenience form uses view type 1 and a freshly generated id on each construction.
     */
    constructor(launcher: AppComponents, height: Int)
            : this(launcher, 1, IdGenerator.nextId(), height)

    override val scrollSection: ScrollManager.Section get() {
        return ScrollManager.Section.TYPE4_SECTION
    }

    override fun getSpan(): Int {
        return 0
    }

    override fun getGroup(): Int {
        return 0
    }

    protected override fun bindViewHolder(viewHolder: ItemViewHolder) {
        val view = viewHolder.itemView
        // The layout height is changed only when the current height differs, which avoids needless
        // layout passes for holders that already have the right height.
        if (view.height != paddingHeight) {
            LauncherUtils.setLayoutHeight(viewHolder.itemView, paddingHeight)
        }
    }

    override fun hasSameFlags(hsi: ScreenItem): Boolean {
        // The flags count as the same only when the whole item is equal, so any padding change
        // counts as a change.
        return equals(hsi)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        } else if (other !is HeaderItem) {
            return false
        } else if (!super.equals(other)) {
            return false
        }
        return paddingHeight == other.paddingHeight
    }

    override fun hashCode(): Int {
        // Only the padding height feeds the hash, so headers of equal height hash alike whatever
        // their id.
        return Objects.hash(paddingHeight)
    }

    override fun toString(): String {
        return "PaddingHSI"
    }
}
