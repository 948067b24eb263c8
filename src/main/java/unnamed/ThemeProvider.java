package unnamed;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.IBinder;

import androidx.lifecycle.MutableLiveData;

import dralalio.launcher.R;
import dralalio.launcher.core.AppComponents;

/**
 * The home page theme and the toolbar colour scheme taken from the wallpaper. This base reads the
 * wallpaper when asked (the WALLPAPER_CHANGED broadcast below API 27); WallpaperColorsWatcher
 * listens to the wallpaper colour events instead.
 */
public class ThemeProvider {
    /**
     * Starts as the light scheme; loadSavedState and updateColors replace it.
     */
    public WallpaperColorScheme defaultScheme;
    public WallpaperColorScheme selectionScheme;

    protected AppComponents launcher;
    protected WallpaperManager wallpaperManager;

    private final MutableLiveData<WallpaperColorScheme> colorSchemeLive = new MutableLiveData<>();
    // Colours are computed only once the first start has indexed the apps or a saved state exists.
    private boolean ready;

    public void attach(AppComponents launcher) {
        this.launcher = launcher;
        this.wallpaperManager = WallpaperManager.getInstance(launcher.context);
        defaultScheme = WallpaperColorScheme.Companion.createLightScheme(launcher.context);
        selectionScheme = WallpaperColorScheme.Companion.createBlacklistScheme(launcher.context);
        // Runs after wallpaperManager is set. startListening is empty here, for subclasses to
        // override.
        startListening();
    }

    public void release() {
        stopListening();
    }

    protected void startListening() {
    }

    protected void stopListening() {
    }

    public void loadSavedState() {
        WallpaperColorScheme saved = WallpaperColorScheme.Companion.load(launcher.preferences);
        if (saved != null) {
            defaultScheme = saved;
        }
        // Set even when no scheme was saved, so the next update computes one.
        ready = true;
    }

    /**
     * Setting it true recomputes the colours at once; false stops every later update.
     */
    public void setReady(boolean ready) {
        this.ready = ready;
        update();
    }

    public void update() {
        if (ready) {
            updateColors(false);
        }
    }

    /**
     * Unlike update, this passes changed on. It still does nothing while not ready.
     */
    public void refreshWallpaper(boolean changed) {
        updateColors(changed);
    }

    /**
     * Derives the default scheme from the wallpaper's main colour and stores it; the toolbar gets
     * it unless another scheme (search, selection) is shown. A changed wallpaper that calls for
     * another theme recreates the home activity.
     */
    protected void updateColors(boolean changed) {
        if (!ready || wallpaperManager == null) {
            return;
        }
        int color = readWallpaperColor();
        // 0 means no colour could be read; the current scheme stays.
        if (color == 0) {
            return;
        }
        WallpaperColorScheme old = defaultScheme;
        // Read before the new scheme is stored, so a theme change can be told afterwards.
        int oldTheme = getThemeRes();
        defaultScheme = WallpaperColorScheme.Companion.createFromWallpaperColor(launcher, color);
        SharedPreferences.Editor editor = launcher.preferences.edit();
        defaultScheme.saveTo(editor);
        editor.apply();
        // Identity check: the toolbar follows only if it showed nothing or the old default. A
        // search or selection scheme stays.
        if (colorSchemeLive.getValue() == null || colorSchemeLive.getValue() == old) {
            colorSchemeLive.setValue(defaultScheme);
        }
        // update() passes false, so only refreshWallpaper(true) can recreate the home activity.
        if (changed && getThemeRes() != oldTheme) {
            launcher.homeController.refresh();
        }
    }

    protected int readWallpaperColor() {
        if (android.os.Build.VERSION.SDK_INT >= 27) {
            android.app.WallpaperColors colors = wallpaperManager.getWallpaperColors(WallpaperManager.FLAG_SYSTEM);
            return colors != null ? colors.getPrimaryColor().toArgb() : 0;
        }
        // Older systems give no colours: the wallpaper is scaled down to one pixel.
        Drawable wallpaper = wallpaperManager.getDrawable();
        if (wallpaper == null) {
            return 0;
        }
        Bitmap pixel = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        wallpaper.setBounds(0, 0, 1, 1);
        wallpaper.draw(new Canvas(pixel));
        // Forces full alpha, so a transparent wallpaper gives opaque black (0x00000000 becomes
        // 0xFF000000), never 0.
        return pixel.getPixel(0, 0) | 0xFF000000;
    }

    public void setColorScheme(WallpaperColorScheme scheme) {
        colorSchemeLive.setValue(scheme);
    }

    public MutableLiveData<WallpaperColorScheme> getColorSchemeLive() {
        return colorSchemeLive;
    }

    /** Whether the theme getThemeRes gives has dark surfaces. */
    public boolean isDarkTheme() {
        return launcher.colorAndWPManager.isDarkBackground();
    }

    /**
     * The user's colour modes and the wallpaper colours stored by updateColors pick the theme.
     */
    public int getThemeRes() {
        return launcher.colorAndWPManager.getThemeRes();
    }

    /**
     * The wallpaper is kept centred on the home window.
     */
    public void setWindowToken(IBinder windowToken) {
        // Zero steps: there are no pages to scroll across. Offset x 0.5 is the horizontal centre,
        // y 0 the top.
        wallpaperManager.setWallpaperOffsetSteps(0f, 0f);
        wallpaperManager.setWallpaperOffsets(windowToken, 0.5f, 0f);
    }

    public void showPicker(Activity activity) {
        Intent pick = new Intent(Intent.ACTION_SET_WALLPAPER);
        // A chooser over every app that handles ACTION_SET_WALLPAPER.
        activity.startActivity(Intent.createChooser(pick, activity.getText(R.string.wallpaper_button_text)));
    }
}
