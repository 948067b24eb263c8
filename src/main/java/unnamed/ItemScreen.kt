package unnamed

import dralalio.launcher.core.AppComponents

abstract class ItemScreen protected constructor(
    mainViewModel: AppComponents,
    screenType: Int,
    integers: Array<Int>
) : Screen(mainViewModel, screenType, integers) {

    override fun bind() {
        // Pinned screens skip the refresh on bind.
        if (!isPinned) {
            onRefresh()
        }
        super.bind()
    }

    abstract fun onRefresh()

    fun refresh() {
        val current = isCurrent
        // Refreshes only when pinned, or when clean and current. Dirty screens in the background
        // wait.
        if (isPinned || (!dirty && current)) {
            onRefresh()
            launcher.scrollManager.setSource(delegate, true)
            // Entries and toolbar rows and columns are pushed only for the current screen.
            if (current) {
                screenManager.updateEntries(entries)
                val toolbarState: ToolbarState = launcher.appStore
                toolbarState.setRows(preferredRows)
                toolbarState.setColumns(preferredColumns)
            }
        }
    }

    /**
     * Every data or item change goes through the same refresh gate.
     */
    override fun onDataChanged(i: Int) {
        refresh()
    }

    override fun onItemsAdded(itemInfoList: List<ItemInfo>) {
        refresh()
    }

    override fun onItemsRemoved(itemInfoList: List<ItemInfo>) {
        refresh()
    }
}
