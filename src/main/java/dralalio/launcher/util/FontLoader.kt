/*
 * Reads an optional font file from the app's private files directory once, at construction, and
 * exposes it as typeface.
 */
package dralalio.launcher.util

import android.graphics.Typeface
import dralalio.launcher.core.AppComponents
import java.io.File

class FontLoader(private val launcher: AppComponents) {

    /**
     * Stays null when no font file exists.
     */
    var typeface: Typeface? = null
        private set

    init {
        loadTypeface()
    }

    private fun loadTypeface() {
        val filesDir = launcher.context.filesDir
        val file = File(filesDir, "launcher_font.ttf")
        if (file.exists()) {
            typeface = Typeface.createFromFile(file)
        }
    }

}
