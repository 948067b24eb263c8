/*
 * Adapts an ItemInfo into a screen item of view type 17 with no other behaviour.
 */
package unnamed

import dralalio.launcher.core.AppComponents

class DefaultItemInfoHsi(
    launcher: AppComponents,
    itemInfo: ItemInfo
) : ItemInfoHsi(launcher, 17, itemInfo)
