/*
 * Models a labelled header row for one scroll section, with view type 8. It shows the section's
 * label, and two headers count as the same item when they share a section and pass ScreenItem's
 * equality.
 */
package unnamed

import android.view.View
import dralalio.launcher.core.AppComponents
import dralalio.launcher.scrollbar.ScrollManager

class SectionHeaderHsi(
    launcher: AppComponents,
    private val section: ScrollManager.Section
) : ScreenItem(launcher, 8) {

    override val scrollSection: ScrollManager.Section get() {
        return section
    }

    public override fun bindViewHolder(viewHolder: ItemViewHolder) {
        val headerTextView = viewHolder.headerTextView
        headerTextView.text = section.label
        // The header is made visible explicitly, since a reused holder may have had it hidden.
        viewHolder.headerTextView.visibility = View.VISIBLE
    }

    override fun hasSameItemId(hsi: ScreenItem): Boolean {
        // Item identity is decided by equals, so a header rebuilt for the same section counts as
        // the same item.
        return equals(hsi)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        } else if (other !is SectionHeaderHsi) {
            return false
        } else if (!super.equals(other)) {
            return false
        }
        return section == other.section
    }

    override fun hashCode(): Int {
        // Only the section feeds the hash, which matches the section comparison in equals.
        return section.hashCode()
    }
}
