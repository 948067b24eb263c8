/*
 * Builds a flat item list for display together with an index of where each section starts,
 * inserting a header item whenever an added item's section differs from the previous one. Items
 * must be added in display order, since headers depend on the last section seen.
 */
package dralalio.launcher.scrollbar

import dralalio.launcher.core.AppComponents
import dralalio.launcher.scrollbar.ScrollManager.Section
import unnamed.SectionHeaderHsi
import unnamed.ScreenItem

class SectionIndexBuilder(private val launcher: AppComponents, val hsiList: MutableList<ScreenItem>) {
    private var lastSection: Section? = null

    val sections = ArrayList<IndexSection>(30)

    /**
     * Pre-sizes the list for appCount items plus headroom of at least 30 slots for headers.
     */
    constructor(launcher: AppComponents, appCount: Int) : this(launcher, ArrayList(appCount + Math.max(30, appCount)))

    fun getIndexSections(): List<IndexSection> {
        // an index is only worth showing with enough items and sections
        return if (hsiList.size < 6 || sections.size < 3) emptyList() else sections
    }

    fun addSection(section: Section) {
        // Entries added here carry HEADER instead of a list position and add no item to hsiList.
        sections.add(IndexSection(section, HEADER))
    }

    fun addHsi(hsi: ScreenItem) {
        val section = hsi.scrollSection
        if (lastSection == null || lastSection != section) {
            lastSection = section
            // Sections of type 4 or 0 get neither a header item nor an index entry, though their
            // items are still added below.
            if (section.type != 4 && section.type != 0) {
                // hsiList will be +1 because we add header to hsiList
                sections.add(IndexSection(section, hsiList.size + 1))
                hsiList.add(SectionHeaderHsi(launcher, section))
            }
        }

        hsiList.add(hsi)
    }

    class IndexSection(val section: Section, val index: Int) {
        val isHeader: Boolean
            get() = index == HEADER

        override fun toString(): String {
            return "IndexSection(section=" + this.section + ")"
        }
    }

    companion object {
        const val HEADER = -1
    }
}
