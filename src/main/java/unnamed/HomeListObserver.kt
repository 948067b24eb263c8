package unnamed

import androidx.lifecycle.Observer
import dralalio.launcher.ui.HomeActivity

/**
 * Handles every queued id in order, then clears the list so ids are not replayed on the next
 * notification.
 */
internal class HomeListObserver(private val activity: HomeActivity) : Observer<MutableList<Int>> {
    override fun onChanged(t: MutableList<Int>?) {
        onListChanged(t!!)
    }

    fun onListChanged(list: MutableList<Int>) {
        for (itemId in list) {
            activity.handleMenuAction(itemId)
        }

        // Clears the shared list held by the LiveData, so later additions start from empty.
        list.clear()

    }
}
