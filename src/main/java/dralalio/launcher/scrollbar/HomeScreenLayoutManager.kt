/*
 * Scrolls the home screen list vertically, top to bottom, and passes any scroll distance the list
 * cannot absorb to the launcher's panel gesture listener, so over-scroll at either end drives
 * panel tracking instead of being lost.
 */
package dralalio.launcher.scrollbar

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.core.AppComponents

class HomeScreenLayoutManager(launcher: AppComponents) : LinearLayoutManager(launcher.context, LinearLayoutManager.VERTICAL, false) {
    private val panelGestureListener = launcher.panelGestureListener

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
        val scrolled = super.scrollVerticallyBy(dy, recycler, state)
        // Pass the scroll distance the list could not consume on to the panel gesture listener
        val remain = dy - scrolled
        if (remain != 0) {
            // Example: dy=30 with only 10 consumed leaves remain=20, so tracking starts with
            // distance 20 and the flag false; dy=-30 with -10 consumed gives remain=-20, distance
            // 20 and the flag true.
            panelGestureListener.startTracking(Math.abs(remain), remain < 0)
        }
        return scrolled
    }

    override fun supportsPredictiveItemAnimations(): Boolean {
        return false
    }
}
