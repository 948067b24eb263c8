/*
 * Follows wallpaper color changes on the main looper. It calls updateColors(false) once when
 * listening starts and updateColors(true) when a change includes the system wallpaper, so
 * lock-only changes are ignored. With a null wallpaperManager, only the initial update runs.
 */
package unnamed

import android.app.WallpaperColors
import android.app.WallpaperManager
import android.os.Handler
import android.os.Looper

class WallpaperColorsWatcher : ThemeProvider(), WallpaperManager.OnColorsChangedListener {

    override fun startListening() {
        wallpaperManager?.addOnColorsChangedListener(this, Handler(Looper.getMainLooper()))
        updateColors(false)
    }

    override fun onColorsChanged(colors: WallpaperColors?, which: Int) {
        if (which and WallpaperManager.FLAG_SYSTEM != 0) {
            updateColors(true)
        }
    }

    override fun stopListening() {
        wallpaperManager?.removeOnColorsChangedListener(this)
    }
}
