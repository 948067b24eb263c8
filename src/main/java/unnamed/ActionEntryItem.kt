package unnamed

import dralalio.launcher.core.AppComponents

/**
 * Entry of an action item whose action launches its stored intent; shown as a default tile.
 */
class ActionEntryItem(
    launcher: AppComponents,
    itemInfo: ItemInfo
) : ItemEntry(launcher, 0, 0, 0, itemInfo)
