package unnamed

import dralalio.launcher.core.AppComponents

/**
 * Uses view type 17 with the default item id and section taken from itemInfo.
 */
class DefaultItemInfoHsi(
    mainViewModel: AppComponents,
    itemInfo: ItemInfo
) : ItemInfoHsi(mainViewModel, 17, itemInfo)
