/*
 * Holds a set of colors tied to the wallpaper: a primary color, title and body text colors, a
 * variant of the primary that keeps white text readable, and whether the primary text is light.
 * Instances come only from the companion: fixed light, dark and blacklist schemes from resources,
 * one derived from a wallpaper color, or one loaded from preferences. saveTo and load use the same
 * five keys. Any color of 0 counts as missing, so a stored scheme with a zero color loads as null.
 */
package unnamed

import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import dralalio.launcher.R
import dralalio.launcher.core.AppComponents
import dralalio.launcher.imported.ContrastColors
import dralalio.launcher.util.LauncherUtils

class WallpaperColorScheme private constructor(
        val primaryColor: Int,
        val titleTextColor: Int,
        val bodyTextColor: Int,
        private val underneathWhiteTextColor: Int,
        private val isPrimaryTextColorLight: Boolean) {

    val isValid: Boolean
        get() = (primaryColor != 0
                && titleTextColor != 0
                && bodyTextColor != 0
                && underneathWhiteTextColor != 0)

    /**
     * Only puts the values. The caller must commit or apply the editor.
     */
    fun saveTo(editor: SharedPreferences.Editor) {
        editor.putInt("dralalio.launcher.key.WALLPAPER_PRIMARY_COLOR", primaryColor)
                .putInt("dralalio.launcher.key.WALLPAPER_PRIMARY_TITLE_TEXT_COLOR", titleTextColor)
                .putInt("dralalio.launcher.key.WALLPAPER_PRIMARY_BODY_TEXT_COLOR", bodyTextColor)
                .putInt("dralalio.launcher.key.WALLPAPER_PRIMARY_COLOR_UNDERNEATH_WHITE_TEXT", underneathWhiteTextColor)
                .putBoolean("dralalio.launcher.key.WALLPAPER_IS_PRIMARY_TEXT_COLOR_LIGHT", isPrimaryTextColorLight)
    }

    companion object {

        fun createLightScheme(context: Context): WallpaperColorScheme {
            return WallpaperColorScheme(
                    ContextCompat.getColor(context, R.color.grey_100),
                    ContextCompat.getColor(context, R.color.grey_600),
                    ContextCompat.getColor(context, R.color.grey_900),
                    ContextCompat.getColor(context, R.color.grey_100), true)
        }

        fun createDarkScheme(context: Context): WallpaperColorScheme {
            return WallpaperColorScheme(
                    ContextCompat.getColor(context, R.color.background_light),
                    ContextCompat.getColor(context, R.color.on_background_light),
                    ContextCompat.getColor(context, R.color.on_background_light),
                    ContextCompat.getColor(context, R.color.grey_600), true)
        }

        /**
         * Of the three fixed schemes, this is the only one with the light-text flag set to false.
         */
        fun createBlacklistScheme(context: Context): WallpaperColorScheme {
            return WallpaperColorScheme(
                    ContextCompat.getColor(context, R.color.blacklist_color_primary),
                    ContextCompat.getColor(context, R.color.blacklist_color_primary_text),
                    ContextCompat.getColor(context, R.color.blacklist_color_primary_text),
                    ContextCompat.getColor(context, R.color.blacklist_color_primary), false)
        }

        fun createFromWallpaperColor(launcher: AppComponents, wallpaperColor: Int): WallpaperColorScheme {

            val wallpaperColorInfo = WallpaperTextColors(wallpaperColor)
            // The scheme is built from the WallpaperTextColors results, except that the white-text
            // variant may be replaced below.
            val isPrimaryTextColorLight = wallpaperColorInfo.isTextColorLight()

            // Starts as the wallpaper color itself and is kept unchanged whenever the primary text
            // is light.
            var underneathWhiteTextColor = wallpaperColor
            // With dark text, derive a color that contrasts with white.
            if (!isPrimaryTextColorLight && (!LauncherUtils.isApi23OrLater || ColorUtils.calculateContrast(
                            ContextCompat.getColor(launcher.context, R.color.light_system_bar_dark_icon_color),
                            wallpaperColor) < 4.0f)) {
                // With dark text, a replacement is searched when the API is below 23, or when the
                // dark system-bar icon color contrasts with the wallpaper at under 4.0:1.
                // findContrastColor then gets the wallpaper color, white and the 4.0 target.
                val bgColor = ContrastColors
                        .findContrastColor(wallpaperColor, Color.WHITE, false, 4.0f)
                underneathWhiteTextColor = bgColor
            }

            return WallpaperColorScheme(wallpaperColor, wallpaperColorInfo.titleTextColor(),
                    wallpaperColorInfo.bodyTextColor(), underneathWhiteTextColor, isPrimaryTextColorLight)
        }

        fun load(sharedPreferences: SharedPreferences): WallpaperColorScheme? {
            val wallpaperColor = sharedPreferences
                    .getInt("dralalio.launcher.key.WALLPAPER_PRIMARY_COLOR", 0)
            val titleTextColor = sharedPreferences
                    .getInt("dralalio.launcher.key.WALLPAPER_PRIMARY_TITLE_TEXT_COLOR", 0)
            val bodyTextColor = sharedPreferences
                    .getInt("dralalio.launcher.key.WALLPAPER_PRIMARY_BODY_TEXT_COLOR", 0)
            val underneathWhiteTextColor = sharedPreferences
                    .getInt("dralalio.launcher.key.WALLPAPER_PRIMARY_COLOR_UNDERNEATH_WHITE_TEXT", 0)
            val isPrimaryTextColorLight = sharedPreferences
                    .getBoolean("dralalio.launcher.key.WALLPAPER_IS_PRIMARY_TEXT_COLOR_LIGHT", false)

            // All four colors must be nonzero, as in isValid. The boolean has no such check, so a
            // missing flag reads as false.
            if (wallpaperColor != 0 && titleTextColor != 0 &&
                    bodyTextColor != 0 && underneathWhiteTextColor != 0) {
                return WallpaperColorScheme(wallpaperColor, titleTextColor,
                        bodyTextColor, underneathWhiteTextColor, isPrimaryTextColorLight)
            }
            return null
        }
    }
}
