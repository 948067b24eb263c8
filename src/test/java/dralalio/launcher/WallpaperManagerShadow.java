package dralalio.launcher;

import android.app.WallpaperColors;
import android.app.WallpaperManager;
import android.os.Handler;
import android.os.IBinder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's wallpaper service in tests: a wallpaper whose colours are not known, with nothing
 * to move or to listen to. Robolectric's own shadow of WallpaperManager refers to API 36 classes
 * that the sdk 35 android-all lacks, so WallpaperManager could not even be loaded with it.
 */
@Implements(WallpaperManager.class)
public class WallpaperManagerShadow {

    @Implementation
    protected WallpaperColors getWallpaperColors(int which) {
        // Null means the colours are unknown, so callers must fall back to their own defaults.
        return null;
    }

    /**
     * Listeners are never called, so no colour change ever arrives.
     */
    @Implementation
    protected void addOnColorsChangedListener(WallpaperManager.OnColorsChangedListener listener, Handler handler) {
    }

    @Implementation
    protected void removeOnColorsChangedListener(WallpaperManager.OnColorsChangedListener callback) {
    }

    /**
     * Offsets are ignored, so the wallpaper never moves.
     */
    @Implementation
    protected void setWallpaperOffsetSteps(float xStep, float yStep) {
    }

    @Implementation
    protected void setWallpaperOffsets(IBinder windowToken, float xOffset, float yOffset) {
    }
}
