/*
 * Wraps an app icon in optional background, mask and foreground images taken from the IconPack's
 * resources. The layer drawables and the geometry are loaded lazily on the first compose call and
 * reused for every later call. When none of the three layers exists, or the resources are
 * unavailable, compose returns the original drawable unchanged. Otherwise it paints onto one
 * square bitmap: the background, then the original shrunk by the pack scale and centred with the
 * mask cut out of it, then the foreground.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import dralalio.launcher.core.AppComponents;

public class IconComposer {

    private final IconPack config;
    private final AppComponents launcher;
    private Resources resources;

    private Drawable background;
    private Drawable foreground;
    private Bitmap mask;
    /**
     * This is the fraction of the icon size that the original occupies inside the frame. It is
     * read once from the pack at construction.
     */
    private final float scale;

    private boolean initialized;
    /**
     * Starts true so that, when resources is null and initLayers loads nothing, compose keeps
     * returning the original drawable.
     */
    private boolean passthrough = true;
    private int width;
    private int height;

    private float scaledWidth;
    private float scaledHeight;
    private float offsetX;
    private float offsetY;

    public IconComposer(IconPack config, AppComponents launcher) {
        this.config = config;
        this.launcher = launcher;
        this.resources = config.getResources();
        this.scale = config.getScale();
    }

    /**
     * Runs only once. initialized is set even when resources is null, so a missing resource set is
     * never looked up again.
     */
    private void initLayers() {
        if (resources != null) {
            background = loadDrawable(config.getBackgroundName());
            foreground = loadDrawable(config.getForegroundName());
            if (config.getMaskName() != null) {
                int resId = getResourceId(config.getMaskName());
                mask = BitmapFactory.decodeResource(resources, resId);
            } else {
                mask = null;
            }

            passthrough = (background == null && mask == null && foreground == null);
            width = launcher.iconLoader.getIconSize();
            height = launcher.iconLoader.getIconSize();
            scaledWidth = width * scale;
            scaledHeight = height * scale;
            // Centres the scaled icon. With a 192 px icon and scale 0.8, scaledWidth is 153.6 and
            // offsetX is 19.2, which leaves the same margin on both sides.
            offsetX = (width - scaledWidth) / 2f;
            offsetY = (height - scaledHeight) / 2f;
            // Layer bounds are set once here because width and height do not change after
            // initialisation.
            if (background != null) background.setBounds(0, 0, width, height);
            if (foreground != null) foreground.setBounds(0, 0, width, height);
        }
        initialized = true;
    }

    public Drawable compose(Drawable originalDrawable) {
        if (!initialized) initLayers();
        if (passthrough) return originalDrawable;

        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError om) {
            return originalDrawable;
        }
        Canvas canvas = new Canvas(bitmap);
        if (background != null) {
            background.draw(canvas);
        }
        originalDrawable.setBounds((int) offsetX, (int) offsetY, (int) (offsetX + scaledWidth), (int) (offsetX + scaledHeight));
        // renderLayer draws the original into its own full-size bitmap, so the mask cut-out
        // affects only the icon and not the background already painted on canvas.
        Drawable resized = renderLayer(originalDrawable, width, height);
        resized.setBounds(0, 0, width, height);
        resized.draw(canvas);
        if (foreground != null) {
            foreground.draw(canvas);
        }
        return new BitmapIconDrawable(bitmap);
    }

    private Drawable renderLayer(Drawable drawable, int width, int height) {
        Canvas maskCanvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        maskCanvas.setBitmap(bitmap);
        // The float bounds are truncated to int, so the 19.2 offset from the example above lands
        // on pixel 19.
        drawable.setBounds((int) offsetX, (int) offsetY, (int) (offsetX + scaledWidth), (int) (offsetX + scaledHeight));
        drawable.draw(maskCanvas);
        if (mask != null) {
            Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // DST_OUT erases destination pixels wherever the mask is opaque, so opaque mask areas
            // become transparent holes in the icon and partly transparent mask pixels fade it in
            // proportion.
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            // The mask is stretched to the icon size on every call, without filtering.
            Bitmap scaledMask = Bitmap.createScaledBitmap(mask, width, height, false);
            maskCanvas.drawBitmap(scaledMask, 0, 0, maskPaint);
        }
        return new BitmapDrawable(launcher.context.getResources(), bitmap);
    }

    private Drawable loadDrawable(String name) {
        if (name == null) {
            return null;
        }
        try {
            int id = getResourceId(name);
            // getIdentifier returns 0 for an unknown name, and getDrawable then throws
            // NotFoundException. That exception becomes null here, meaning the layer does not
            // exist.
            return resources.getDrawable(id);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    private int getResourceId(String name) {
        return resources.getIdentifier(name, "drawable", config.getPackageName());
    }
}
