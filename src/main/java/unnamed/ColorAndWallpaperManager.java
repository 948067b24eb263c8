package unnamed;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;

import dralalio.launcher.R;
import dralalio.launcher.core.AppComponents;
import dralalio.launcher.settings.SettingsScreen;
import dralalio.launcher.util.SettingsDialogs;

/**
 * The user's colour choices: the background colour mode (launcher surfaces light, dark or from
 * the wallpaper, with black as an option for dark) and the colour of text drawn straight on the
 * wallpaper. From them and the wallpaper's colours it picks the theme.
 */
public class ColorAndWallpaperManager {

    // Values of R.array.background_color_mode_value and R.array.text_color_mode_value.
    public static final int MODE_AUTOMATIC = 0;
    /**
     * These numbers are stored in preferences, so changing them changes what saved choices mean.
     */
    public static final int MODE_LIGHT = 1;
    public static final int MODE_DARK = 2;

    private final AppComponents components;
    private int backgroundColorMode;
    private int textColorMode;

    public ColorAndWallpaperManager(AppComponents components) {
        this.components = components;
        reloadBackgroundColorMode();
        reloadTextColorMode();
    }

    /** Reads the background colour mode again after the settings wrote a new one. */
    public void reloadBackgroundColorMode() {
        // Automatic until the user picks a mode.
        backgroundColorMode = components.preferences.getInt("dralalio.launcher.key.DARK_BACKGROUND_MODE", MODE_AUTOMATIC);
    }

    /** Reads the text colour mode again after the settings wrote a new one. */
    public void reloadTextColorMode() {
        textColorMode = components.preferences.getInt("dralalio.launcher.key.DARK_TEXT_MODE", MODE_AUTOMATIC);
    }

    /**
     * Three choices give six themes. E.g. automatic modes on a dark wallpaper give a dark
     * background with light text: Theme_Launcher_Dark_LightText, or the Black variant when black
     * is on.
     */
    public int getThemeRes() {
        boolean darkText = isDarkText();
        if (!isDarkBackground()) {
            return darkText ? R.style.Theme_Launcher_Light_DarkText : R.style.Theme_Launcher_Light_LightText;
        }
        // Black applies only to a dark background; on a light one the setting is ignored.
        if (isBlackAsDarkTheme()) {
            return darkText ? R.style.Theme_Launcher_Black_DarkText : R.style.Theme_Launcher_Black_LightText;
        }
        return darkText ? R.style.Theme_Launcher_Dark_DarkText : R.style.Theme_Launcher_Dark_LightText;
    }

    /**
     * The same value as getBackgroundColorMode.
     */
    public int getMode() {
        return backgroundColorMode;
    }

    public int getBackgroundColorMode() {
        return backgroundColorMode;
    }

    public int getTextColorMode() {
        return textColorMode;
    }

    /** In automatic mode the background follows the wallpaper: dark on a dark one. */
    public boolean isDarkBackground() {
        return backgroundColorMode == MODE_AUTOMATIC ? isWallpaperDark() : backgroundColorMode == MODE_DARK;
    }

    /** In automatic mode text on a light wallpaper is dark. */
    public boolean isDarkText() {
        return textColorMode == MODE_AUTOMATIC ? !isWallpaperDark() : textColorMode == MODE_DARK;
    }

    /**
     * From the wallpaper colours that ThemeProvider stored last: light text is what a dark
     * wallpaper gets. With no colours stored yet it counts as dark, like LauncherTheme.
     */
    private boolean isWallpaperDark() {
        SharedPreferences preferences = components.preferences;
        return preferences.getBoolean("dralalio.launcher.key.WALLPAPER_IS_PRIMARY_TEXT_COLOR_LIGHT",
                !preferences.contains("dralalio.launcher.key.WALLPAPER_PRIMARY_COLOR"));
    }

    public boolean isBlackAsDarkTheme() {
        // Off until the user turns it on.
        return components.preferences.getBoolean("dralalio.launcher.key.USE_BLACK_AS_DARK_THEME", false);
    }

    /** Index of a stored mode in one of the mode value arrays, or -1 when it isn't there. */
    public int indexOf(int mode, int valuesArrayRes) {
        // The array is read from resources on every call.
        int[] values = components.context.getResources().getIntArray(valuesArrayRes);
        for (int i = 0; i < values.length; i++) {
            if (values[i] == mode) {
                return i;
            }
        }
        return -1;
    }

    /**
     * index must lie within the array; the -1 that indexOf gives for an unknown mode throws here.
     */
    public int valueAt(int index, int valuesArrayRes) {
        return components.context.getResources().getIntArray(valuesArrayRes)[index];
    }

    /** The label of a stored mode; the label and value arrays pair by index. */
    public String resolveColorMode(int mode, int labelsArrayRes, int valuesArrayRes) {
        Resources resources = components.context.getResources();
        int index = indexOf(mode, valuesArrayRes);
        // Null for a stored number that the value array doesn't list.
        return index >= 0 ? resources.getStringArray(labelsArrayRes)[index] : null;
    }

    public void pickBackgroundColor(Activity activity, SettingsScreen settings) {
        SettingsDialogs.showBackgroundColorDialog(components, this, activity, settings);
    }
}
