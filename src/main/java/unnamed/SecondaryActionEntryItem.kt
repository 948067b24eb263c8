package unnamed

import dralalio.launcher.core.AppComponents

/**
 * Entry of an action item whose action adds a shortcut; shown as an action tile.
 */
class SecondaryActionEntryItem(
    launcher: AppComponents,
    itemInfo: ItemInfo
) : ItemEntry(launcher, 9, 0, 0, itemInfo)
