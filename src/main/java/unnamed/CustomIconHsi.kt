/*
 * Tile of view type 22 that shows one icon-pack entry with its display label. If the picker has
 * the icon cached, it is shown at once; otherwise a coroutine on the main dispatcher loads it on a
 * background context, caches it in the picker, then shows it. The load job is handed to the
 * holder. A click loads the drawable again, synchronously, and passes it to the picker as the
 * selection.
 */
package unnamed

import android.view.View
import dralalio.launcher.core.AppComponents
import dralalio.launcher.util.AnimationInterpolators
import dralalio.launcher.util.LauncherUtils
import java.lang.ref.WeakReference
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.TileAdapter.TileHolder

class CustomIconHsi(launcher: AppComponents, private val iconPicker: IconPicker, val iconEntry: IconEntry) :
        ScreenItem(launcher, 22), CoroutineScope {
    /**
     * Computed on first use and reused by every later bind.
     */
    private val label by lazy { LauncherUtils.toDisplayName(iconEntry.getName()).toString() }

    override val coroutineContext: CoroutineContext
        get() = kotlinx.coroutines.Dispatchers.Main

    override fun bindViewHolder(viewHolder: TileHolder) {
        val customIconHolder = viewHolder as AsyncImageViewHolder
        val customIcon = iconPicker.getCachedIcon(iconEntry.getIconKey())
        customIconHolder.headerTextView.text = label
        customIconHolder.setImageDrawable(customIcon)
        if (customIcon == null) {
            // Weak so a pending load does not keep a detached holder alive. If the reference is
            // cleared, the icon is still cached.
            val viewHolderReference = WeakReference<AsyncImageViewHolder>(customIconHolder)
            customIconHolder.setLoadJob(launch {
                val loadedIcon = withContext(AnimationInterpolators.backgroundContext()) {
                    iconPicker.getIconPack().loadDrawable(iconEntry.getIconKey())
                }

                if (loadedIcon != null) {
                    this@CustomIconHsi.iconPicker.cacheIcon(iconEntry.getIconKey(), loadedIcon)
                    viewHolderReference.get()?.setImageDrawable(loadedIcon)
                }
            })
        }
    }

    override fun onItemClick(viewHolder: TileHolder, v: View) {
        super.onItemClick(viewHolder, v)
        iconPicker.onIconSelected(iconPicker.getIconPack().loadDrawable(iconEntry.getIconKey()))
    }
}
