/*
 * Posts work that makes the home activity's scrollbar relayout its list.
 */
package unnamed

import dralalio.launcher.ui.HomeActivity

internal class HomeActivityRunnable internal constructor(private val activity: HomeActivity) : Runnable {

    override fun run() {
        activity.getRecyclerController().scrollbar.relayoutList()
    }
}
