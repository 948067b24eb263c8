package unnamed

import android.app.WallpaperColors
import android.app.WallpaperManager

/**
 * Tracks wallpaper color changes and refreshes the colors.
 */
class WallpaperColorsWatcher : WallpaperColorsSource(), WallpaperManager.OnColorsChangedListener {

    override fun startListening() {
        wallpaperManager?.addOnColorsChangedListener(this, null)
        // Reads the current colors once at start, passing false, so state exists before any change
        // event.
        updateColors(false)
    }

    override fun onColorsChanged(colors: WallpaperColors?, which: Int) {
        // Only changes to the system wallpaper trigger an update; lock-screen-only changes are
        // ignored.
        if (which and WallpaperManager.FLAG_SYSTEM != 0) {
            updateColors(true)
        }
    }

    override fun stopListening() {
        wallpaperManager?.removeOnColorsChangedListener(this)
    }
}
