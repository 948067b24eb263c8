package unnamed

import dralalio.launcher.core.AppComponents

/**
 * Entry of an action item whose action launches its stored intent; shown as a default tile.
 */
class ActionEntryItem(
    mainViewModel: AppComponents,
    itemInfo: ItemInfo
) : ItemEntry(mainViewModel, 0, 0, 0, itemInfo)
