/*
 * Base class for screens whose items come from loadItems. Binding loads items first unless the
 * screen is pinned. Every change, add or remove event goes through reloadItems, which reloads and,
 * for the current screen, pushes the entries, toolbar mode and FAB state to the shared managers.
 */
package unnamed

import dralalio.launcher.core.AppComponents

@JvmSuppressWildcards
abstract class ItemScreen protected constructor(
    launcher: AppComponents,
    screenType: Int,
    feedTypes: Array<Int>
) : Screen(launcher, screenType, feedTypes) {

    override fun bind() {
        // Items load before super.bind so that the base binding works on fresh entries. A pinned
        // screen keeps what it already has.
        if (!isPinned) {
            loadItems()
        }
        super.bind()
    }

    abstract fun loadItems()

    fun reloadItems() {
        val current = isCurrent
        // A pinned screen always reloads. Otherwise the screen reloads only when it is current and
        // not dirty, so a dirty or background screen ignores the event.
        if (isPinned || (!dirty && current)) {
            loadItems()
            // The scroll source is reset on every reload, even when the screen is not current.
            launcher.scrollManager.setSource(delegate, true)
            // Entries, toolbar mode and FAB state are pushed only for the current screen.
            if (current) {
                screenManager.replaceAll(entries)
                val toolbarState: ToolbarState = launcher.toolbarState
                toolbarState.setMode(toolbarMode)
                toolbarState.setFabState(fabState)
            }
        }
    }

    override fun onItemChanged(i: Int) {
        reloadItems()
    }

    override fun onItemsAdded(itemInfoList: List<ItemInfo>) {
        reloadItems()
    }

    override fun onItemsRemoved(itemInfoList: List<ItemInfo>) {
        reloadItems()
    }
}
