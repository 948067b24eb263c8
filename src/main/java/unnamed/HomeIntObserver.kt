/*
 * Forwards each int value from the menu-action LiveData to HomeActivity.handleMenuAction. A value
 * that is not an Int fails the cast.
 */
package unnamed

import androidx.lifecycle.Observer
import dralalio.launcher.ui.HomeActivity

internal class HomeIntObserver(private val activity: HomeActivity) : Observer<Any> {
    override fun onChanged(t: Any?) {
        onIntChanged(t as Int)
    }

    fun onIntChanged(action: Int) {
        activity.handleMenuAction(action)
    }
}
