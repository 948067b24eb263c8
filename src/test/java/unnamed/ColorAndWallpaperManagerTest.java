package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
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
import dralalio.launcher.core.AppComponents;
import dralalio.launcher.util.SettingsDialogs;
import dralalio.launcher.util.ThemeAttrUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The colour choices of the settings: AppComponents.colorAndWPManager turns the background and
 * text colour modes into the theme the activities set.
 */
@RunWith(RobolectricTestRunner.class)
public class ColorAndWallpaperManagerTest {
    private Context context;
    private AppComponents components;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("dralalio.launcher.key.BOOT_STATE", 1)
                .putInt("dralalio.launcher.key.DARK_BACKGROUND_MODE", ColorAndWallpaperManager.MODE_LIGHT)
                .putInt("dralalio.launcher.key.DARK_TEXT_MODE", ColorAndWallpaperManager.MODE_LIGHT)
                .commit();
        components = new AppComponents(context);
        shadowOf(Looper.getMainLooper()).idle();
    }


    private int textColorOnWallpaper() {
        return ThemeAttrUtils.getColorAttr(new ContextThemeWrapper(context, components.colorAndWPManager.getThemeRes()),
                R.attr.onWallpaperColor);
    }

    @Test
    public void backgroundChoiceInTheDialogChangesTheTheme() {
        ColorAndWallpaperManager manager = components.colorAndWPManager;
        int lightTheme = manager.getThemeRes();
        assertFalse(manager.isDarkBackground());

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SettingsDialogs.showBackgroundColorDialog(components, manager, activity, components.getSettings());
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = DialogListExtKt.getRecyclerView(dialog);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, 800);
        // Entry 2 of R.array.background_color_mode_string: dark.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(ColorAndWallpaperManager.MODE_DARK,
                components.preferences.getInt("dralalio.launcher.key.DARK_BACKGROUND_MODE", -1));
        assertTrue(manager.isDarkBackground());
        assertNotEquals(lightTheme, manager.getThemeRes());
    }

    @Test
    public void textChoiceChangesTheTextColourOfTheTheme() {
        assertEquals(Color.WHITE, textColorOnWallpaper());

        // As the settings' text colour dialog does: write the mode, then apply it.
        components.preferences.edit().putInt("dralalio.launcher.key.DARK_TEXT_MODE", ColorAndWallpaperManager.MODE_DARK).apply();
        components.colorAndWPManager.applyColorMode();

        assertTrue(components.colorAndWPManager.isDarkText());
        assertNotEquals(Color.WHITE, textColorOnWallpaper());
    }

    @Test
    public void automaticModesFollowTheWallpaper() {
        components.preferences.edit()
                .putInt("dralalio.launcher.key.DARK_BACKGROUND_MODE", ColorAndWallpaperManager.MODE_AUTOMATIC)
                .putInt("dralalio.launcher.key.DARK_TEXT_MODE", ColorAndWallpaperManager.MODE_AUTOMATIC)
                .putInt("dralalio.launcher.key.WALLPAPER_PRIMARY_COLOR", 0xFFF5F5F5)
                .putBoolean("dralalio.launcher.key.WALLPAPER_IS_PRIMARY_TEXT_COLOR_LIGHT", false)
                .apply();
        components.colorAndWPManager.commit();
        components.colorAndWPManager.applyColorMode();
        // A light wallpaper: light surfaces, dark text.
        assertFalse(components.colorAndWPManager.isDarkBackground());
        assertTrue(components.colorAndWPManager.isDarkText());

        components.preferences.edit().putBoolean("dralalio.launcher.key.WALLPAPER_IS_PRIMARY_TEXT_COLOR_LIGHT", true).apply();
        assertTrue(components.colorAndWPManager.isDarkBackground());
        assertFalse(components.colorAndWPManager.isDarkText());
    }

    @Test
    public void blackThemeOnlyReplacesTheDarkOne() {
        components.preferences.edit().putBoolean("dralalio.launcher.key.USE_BLACK_AS_DARK_THEME", true).apply();
        assertEquals(R.style.Theme_Launcher_Light_LightText, components.colorAndWPManager.getThemeRes());

        components.preferences.edit().putInt("dralalio.launcher.key.DARK_BACKGROUND_MODE", ColorAndWallpaperManager.MODE_DARK).apply();
        components.colorAndWPManager.commit();
        assertEquals(R.style.Theme_Launcher_Black_LightText, components.colorAndWPManager.getThemeRes());
    }
}
