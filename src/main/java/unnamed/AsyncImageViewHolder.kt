/*
 * Tracks the icon-loading coroutine job for a tile's view holder so that a rebind can cancel a
 * load that is no longer wanted.
 */
package unnamed

import android.graphics.drawable.Drawable
import android.view.View
import dralalio.launcher.core.AppComponents
import kotlinx.coroutines.Job

class AsyncImageViewHolder(
    launcher: AppComponents,
    itemView: View,
    adapterClickListener: TileInteractionListener
) : ItemViewHolder(itemView, adapterClickListener, launcher) {

    private var loadJob: Job? = null

    /**
     * Cancels any earlier job before storing the new one, so at most one load stays tied to this
     * holder.
     */
    fun setLoadJob(job: Job?) {
        loadJob?.cancel()
        loadJob = job
    }

    fun setImageDrawable(drawable: Drawable?) {
        iconImageView.setImageDrawable(drawable)
        // Drops the reference without cancelling it, so a later setLoadJob does not cancel a job
        // that has already delivered its drawable.
        loadJob = null
    }

    override fun toString(): String {
        return "AsyncImageViewHolder(job=$loadJob) ${super.toString()}"
    }
}
