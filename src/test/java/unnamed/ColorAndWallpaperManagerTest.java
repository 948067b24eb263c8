/*
 * Checks how the background and text colour modes choose the theme that activities apply.
 * beforeStart stores light background and light text before the components start. The tests then
 * change the modes either through the settings dialog or by writing preferences and calling the
 * manager's reload methods. They read the result through isDarkBackground, isDarkText, getThemeRes
 * and the theme's onWallpaperColor attribute.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ContextThemeWrapper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.list.DialogListExtKt;

import dralalio.launcher.R;
import dralalio.launcher.util.SettingsDialogs;
import dralalio.launcher.util.ThemeAttrUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The colour choices of the settings: AppComponents.colorAndWPManager turns the background and
 * text colour modes into the theme the activities set.
 */
public class ColorAndWallpaperManagerTest extends ReturningUser {

    /**
     * commit() rather than apply() makes both modes land before startup, so every test begins with
     * a light background and light text (white on the wallpaper).
     */
    @Override
    protected void beforeStart() {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("dralalio.launcher.key.DARK_BACKGROUND_MODE", ColorAndWallpaperManager.MODE_LIGHT)
                .putInt("dralalio.launcher.key.DARK_TEXT_MODE", ColorAndWallpaperManager.MODE_LIGHT)
                .commit();
    }

    /**
     * Resolves onWallpaperColor in whichever theme the manager returns at that moment, so it
     * follows later mode changes.
     */
    private int textColorOnWallpaper() {
        return ThemeAttrUtils.getColorAttr(new ContextThemeWrapper(context, app.colorAndWPManager.getThemeRes()),
                R.attr.onWallpaperColor);
    }

    @Test
    public void backgroundChoiceInTheDialogChangesTheTheme() {
        ColorAndWallpaperManager manager = app.colorAndWPManager;
        int lightTheme = manager.getThemeRes();
        assertFalse(manager.isDarkBackground());

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SettingsDialogs.showBackgroundColorDialog(app, manager, activity, app.getSettings());
        // Idling the main looper lets the dialog show before ShadowDialog.getLatestDialog() is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = DialogListExtKt.getRecyclerView(dialog);
        // Without measure and layout the RecyclerView creates no view holders, and
        // findViewHolderForAdapterPosition(2) would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, 800);
        // Entry 2 of R.array.background_color_mode_string: dark.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The click writes the chosen mode to the preferences, and the manager's state and theme
        // follow without a reload call in the test.
        assertEquals(ColorAndWallpaperManager.MODE_DARK,
                app.preferences.getInt("dralalio.launcher.key.DARK_BACKGROUND_MODE", -1));
        assertTrue(manager.isDarkBackground());
        assertNotEquals(lightTheme, manager.getThemeRes());
    }

    @Test
    public void textChoiceChangesTheTextColourOfTheTheme() {
        assertEquals(Color.WHITE, textColorOnWallpaper());

        // As the settings' text colour dialog does: write the mode, then apply it.
        app.preferences.edit().putInt("dralalio.launcher.key.DARK_TEXT_MODE", ColorAndWallpaperManager.MODE_DARK).apply();
        // Writing the preference alone does not change the manager here. The new mode takes effect
        // through reloadTextColorMode, called after the write.
        app.colorAndWPManager.reloadTextColorMode();

        assertTrue(app.colorAndWPManager.isDarkText());
        assertNotEquals(Color.WHITE, textColorOnWallpaper());
    }

    @Test
    public void automaticModesFollowTheWallpaper() {
        // Both modes switch to automatic, with a near-white primary wallpaper colour and a
        // wallpaper whose primary text is not light.
        app.preferences.edit()
                .putInt("dralalio.launcher.key.DARK_BACKGROUND_MODE", ColorAndWallpaperManager.MODE_AUTOMATIC)
                .putInt("dralalio.launcher.key.DARK_TEXT_MODE", ColorAndWallpaperManager.MODE_AUTOMATIC)
                .putInt("dralalio.launcher.key.WALLPAPER_PRIMARY_COLOR", 0xFFF5F5F5)
                .putBoolean("dralalio.launcher.key.WALLPAPER_IS_PRIMARY_TEXT_COLOR_LIGHT", false)
                .apply();
        // The mode preferences are applied through the two reload calls.
        app.colorAndWPManager.reloadBackgroundColorMode();
        app.colorAndWPManager.reloadTextColorMode();
        // A light wallpaper: light surfaces, dark text.
        assertFalse(app.colorAndWPManager.isDarkBackground());
        assertTrue(app.colorAndWPManager.isDarkText());

        // No reload follows this write, yet both answers flip. In automatic mode the wallpaper
        // flag is read whenever the manager is asked.
        app.preferences.edit().putBoolean("dralalio.launcher.key.WALLPAPER_IS_PRIMARY_TEXT_COLOR_LIGHT", true).apply();
        assertTrue(app.colorAndWPManager.isDarkBackground());
        assertFalse(app.colorAndWPManager.isDarkText());
    }

    @Test
    public void blackThemeOnlyReplacesTheDarkOne() {
        // The black flag alone leaves the light background's theme as it is.
        app.preferences.edit().putBoolean("dralalio.launcher.key.USE_BLACK_AS_DARK_THEME", true).apply();
        assertEquals(R.style.Theme_Launcher_Light_LightText, app.colorAndWPManager.getThemeRes());

        // Only after the background turns dark does the flag swap the dark theme for the black
        // one.
        app.preferences.edit().putInt("dralalio.launcher.key.DARK_BACKGROUND_MODE", ColorAndWallpaperManager.MODE_DARK).apply();
        app.colorAndWPManager.reloadBackgroundColorMode();
        assertEquals(R.style.Theme_Launcher_Black_LightText, app.colorAndWPManager.getThemeRes());
    }
}
