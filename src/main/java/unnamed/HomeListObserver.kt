package unnamed

import androidx.lifecycle.Observer
import dralalio.launcher.ui.HomeActivity

/**
 * Handles every queued action in order, then clears the list so actions are not replayed on the
 * next notification.
 */
internal class HomeListObserver(private val activity: HomeActivity) : Observer<MutableList<Int>> {
    override fun onChanged(t: MutableList<Int>?) {
        onListChanged(t!!)
    }

    fun onListChanged(list: MutableList<Int>) {
        for (action in list) {
            activity.handleMenuAction(action)
        }

        // Clears the shared list held by the LiveData, so later additions start from empty.
        list.clear()

    }
}
