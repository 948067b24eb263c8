package unnamed

import dralalio.launcher.core.AppComponents

/**
 * Screen of type -1 with no items. Add and remove events are ignored and it uses toolbar mode 0.
 */
@JvmSuppressWildcards
class DefaultScreen(launcher: AppComponents) : Screen(launcher, -1, emptyArray()) {

    override fun refreshItems() {
        entries = emptyList()
    }

    override fun onItemsAdded(itemInfoList: List<ItemInfo>) {

    }

    override fun onItemsRemoved(itemInfoList: List<ItemInfo>) {

    }

    override fun getToolbarMode(): Int {
        return 0
    }
}
