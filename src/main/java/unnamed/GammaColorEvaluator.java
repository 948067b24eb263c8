/*
 * Animates ARGB colors by blending in an approximately linear light space. Each color channel is
 * decoded with a 2.2 power curve, interpolated, and re-encoded, while alpha is interpolated
 * directly. One shared stateless instance is exposed through getInstance.
 */
package unnamed;

import android.animation.TypeEvaluator;

public class GammaColorEvaluator implements TypeEvaluator
{
	private static final GammaColorEvaluator INSTANCE = new GammaColorEvaluator();

	public static GammaColorEvaluator getInstance() {
        return INSTANCE;
    }

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        int startInt = (Integer) startValue;
        // Alpha stays linear; only the red, green and blue channels are raised to the 2.2 power.
        float startA = ((startInt >> 24) & 0xff) / 255f;
        float startR = (float) Math.pow(((startInt >> 16) & 0xff) / 255f, 2.2);
        float startG = (float) Math.pow(((startInt >>  8) & 0xff) / 255f, 2.2);
        float startB =  (float) Math.pow(((startInt) & 0xff) / 255f, 2.2);

        int  endInt = (Integer) endValue;
        float endA = ((endInt >> 24) & 0xff) / 255f;
        float endR = (float) Math.pow(((endInt >> 16) & 0xff) / 255f, 2.2);
        float endG = (float) Math.pow(((endInt >>  8) & 0xff) / 255f, 2.2);
        float endB = (float) Math.pow(((endInt) & 0xff) / 255f, 2.2);

        // linear interpolation (in linear color space)
        float a = startA + fraction * (endA - startA);
        float r = startR + fraction * (endR - startR);
        float g = startG + fraction * (endG - startG);
        float b = startB + fraction * (endB - startB);

        // convert back to sRGB in the [0..255] range
        a = a * 255f;
        r = (float) Math.pow(r, 1.0 / 2.2) * 255f;
        g = (float) Math.pow(g, 1.0 / 2.2) * 255f;
        b = (float) Math.pow(b, 1.0 / 2.2) * 255f;

        // Example: halfway between opaque black and opaque white, red is 0.5 in linear space,
        // 0.5^(1/2.2) ≈ 0.73, times 255 rounds to 186, not the 128 a plain sRGB blend gives.
        return Math.round(a) << 24 | Math.round(r) << 16 | Math.round(g) << 8 | Math.round(b);
    }
}
