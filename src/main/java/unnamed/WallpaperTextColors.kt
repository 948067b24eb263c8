package unnamed

import android.graphics.Color
import androidx.core.graphics.ColorUtils

/**
 * Text colours that read well on a wallpaper colour: white on dark colours, black on light ones,
 * whichever contrasts more. Body text is the title colour at lower opacity.
 */
class WallpaperTextColors(private val wallpaperColor: Int) {

    fun isTextColorLight(): Boolean {
        // The contrast is measured against the opaque colour; a see-through one has none of its own.
        val opaque = ColorUtils.setAlphaComponent(wallpaperColor, 255)
        // Ties go to white. A black wallpaper gives contrast 21 with white and 1 with black, so
        // the text is white.
        return ColorUtils.calculateContrast(Color.WHITE, opaque) >= ColorUtils.calculateContrast(Color.BLACK, opaque)
    }

    /**
     * Alpha 0xDE is 222/255, about 87% opacity.
     */
    fun titleTextColor(): Int = if (isTextColorLight()) Color.WHITE else 0xDE000000.toInt()

    /**
     * 0xB3 is about 70% opacity, 0x8A about 54%.
     */
    fun bodyTextColor(): Int = if (isTextColorLight()) 0xB3FFFFFF.toInt() else 0x8A000000.toInt()
}
