package dralalio.launcher.imported;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.Gravity;

/**
 * Scrims: a colour at one edge that fades out towards the opposite edge, so text over the
 * wallpaper (status bar, toolbar) stays readable.
 */
public final class ScrimDrawables {

    private ScrimDrawables() {
    }

    /**
     * A gradient of numStops colour stops from baseColor at the gravity edge (TOP, BOTTOM, LEFT,
     * RIGHT or a corner) to transparent. The alpha falls off along a cubic curve, which looks
     * smoother than a straight two-stop gradient.
     */
    public static Drawable create(int baseColor, int numStops, int gravity) {
        // At least 2 stops keeps numStops - 1 from being 0, and gives LinearGradient the two
        // colours it requires.
        numStops = Math.max(numStops, 2);

        PaintDrawable paintDrawable = new PaintDrawable();
        paintDrawable.setShape(new RectShape());

        final int[] stopColors = new int[numStops];
        int red = Color.red(baseColor);
        int green = Color.green(baseColor);
        int blue = Color.blue(baseColor);
        int alpha = Color.alpha(baseColor);
        for (int i = 0; i < numStops; i++) {
            float x = i / (float) (numStops - 1);
            // Example with 3 stops and alpha 255: x is 0, 0.5 and 1, opacity is 1, 0.125 and 0,
            // and the alphas are 255, 31 and 0.
            float opacity = (float) Math.pow(1 - x, 3);
            stopColors[i] = Color.argb((int) (alpha * opacity), red, green, blue);
        }

        // Start (x0, y0) at the gravity edge, end (x1, y1) at the opposite one, as fractions.
        final float x0;
        final float x1;
        final float y0;
        final float y1;
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                x0 = 0;
                x1 = 1;
                break;
            case Gravity.RIGHT:
                x0 = 1;
                x1 = 0;
                break;
            // With no horizontal gravity, x0 and x1 are both 0, so the gradient runs only
            // vertically. The vertical default does the same for y.
            default:
                x0 = 0;
                x1 = 0;
                break;
        }
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                y0 = 0;
                y1 = 1;
                break;
            case Gravity.BOTTOM:
                y0 = 1;
                y1 = 0;
                break;
            default:
                y0 = 0;
                y1 = 0;
                break;
        }

        paintDrawable.setShaderFactory(new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                // Rebuilt on every resize, so the fractions always map onto the current bounds. A
                // null positions array spaces the stops evenly, and CLAMP repeats the end colours.
                return new LinearGradient(width * x0, height * y0, width * x1, height * y1,
                        stopColors, null, Shader.TileMode.CLAMP);
            }
        });
        return paintDrawable;
    }
}
