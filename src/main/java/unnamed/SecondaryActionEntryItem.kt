package unnamed

import dralalio.launcher.core.AppComponents

/**
 * Entry of an action item whose action adds a shortcut; shown as an action tile.
 */
class SecondaryActionEntryItem(
    mainViewModel: AppComponents,
    itemInfo: ItemInfo
) : ItemEntry(mainViewModel, 9, 0, 0, itemInfo)
