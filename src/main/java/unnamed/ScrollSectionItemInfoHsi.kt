/*
 * Builds a span-0, group-0 item entry that picks up the scroll manager's pending section at
 * construction if a selection is in progress.
 */
package unnamed

import dralalio.launcher.core.AppComponents

class ScrollSectionItemInfoHsi(
    launcher: AppComponents,
    viewType: Int,
    itemInfo: ItemInfo
) : ItemEntry(launcher, viewType, 0, 0, itemInfo) {

    init {
        val scrollManager = launcher.scrollManager
        // The section flag is set only while selecting and only when a pending section exists.
        // Otherwise the item keeps its default flags.
        if (scrollManager.isSelecting()) {
            val pendingSection = scrollManager.getPendingSection()
            if (pendingSection != null) {
                updateSectionFlag(pendingSection)
            }
        }
    }
}
