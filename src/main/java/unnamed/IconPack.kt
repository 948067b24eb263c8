/*
 * Looks up icon-pack drawables by component name and hands itself to an IconComposer along with
 * its background, foreground, mask and scale settings.
 */
package unnamed

import android.content.ComponentName
import android.content.Context
import android.graphics.drawable.Drawable
import dralalio.launcher.core.AppComponents

class IconPack(
    context: Context,
    packageName: String,
    private val icons: Map<String, String>,
    val backgroundName: String?,
    val foregroundName: String?,
    val maskName: String?,
    val scale: Float
) : IconPackDrawables(context, packageName) {

    fun loadIcon(componentName: ComponentName): Drawable? {
        // The key is ComponentName.toString(), so the map must be keyed in that exact string form.
        // A component with no mapping gets null rather than a drawable.
        val drawableName = icons[componentName.toString()]
        return if (drawableName != null) loadDrawableByName(drawableName) else null
    }

    fun createComposer(launcher: AppComponents): IconComposer {
        return IconComposer(this, launcher)
    }
}
