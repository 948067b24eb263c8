package dralalio.launcher.imported;

import androidx.core.graphics.ColorUtils;

/**
 * Finds colours that keep text readable: the nearest colour, by lightness, that reaches a wanted
 * contrast ratio against another colour.
 */
public final class ContrastColors {

    private ContrastColors() {
    }

    /**
     * Returns color, lightened or darkened as little as needed (hue and chroma kept, in L*a*b*),
     * so that its contrast with other is at least minRatio. With findFg, color is the foreground
     * drawn on other; otherwise color is the background under other. If no lightness reaches the
     * ratio, the extreme (black or white end) is returned.
     */
    public static int findContrastColor(int color, int other, boolean findFg, float minRatio) {
        int fg = findFg ? color : other;
        int bg = findFg ? other : color;
        // A colour that already meets the ratio comes back unchanged, alpha included.
        if (contrast(fg, bg) >= minRatio) {
            return color;
        }

        double[] lab = new double[3];
        ColorUtils.colorToLAB(color, lab);
        double otherLuminance = ColorUtils.calculateLuminance(other);
        double ownLuminance = ColorUtils.calculateLuminance(color);
        // Moves away from the other colour: darker when the other is the lighter one.
        boolean darken = otherLuminance >= ownLuminance;

        // Bisection on L*: 'low' always fails the ratio, 'high' is the far end towards which it is
        // met (if at all).
        double low = lab[0];
        // L* runs from 0 (black) to 100 (white), so these are the two extremes.
        double high = darken ? 0 : 100;
        // At most 15 halvings: a span of up to 100 L* shrinks to about 100 / 2^15 ≈ 0.003.
        for (int i = 0; i < 15 && Math.abs(high - low) > 0.00001; i++) {
            double mid = (low + high) / 2;
            int candidate = withAlpha(ColorUtils.LABToColor(mid, lab[1], lab[2]), color);
            // The candidate takes the side color had: the foreground with findFg, otherwise the
            // background.
            double ratio = findFg ? contrast(candidate, bg) : contrast(fg, candidate);
            if (ratio >= minRatio) {
                high = mid;
            } else {
                low = mid;
            }
        }
        // high, not mid, because high is the bound known to meet the ratio. If no step met it,
        // high is still 0 or 100.
        return withAlpha(ColorUtils.LABToColor(high, lab[1], lab[2]), color);
    }

    private static int withAlpha(int rgb, int alphaSource) {
        // >>> 24 keeps the alpha byte unsigned, 0 to 255. A signed shift would go negative for
        // alpha of 128 or more.
        return ColorUtils.setAlphaComponent(rgb, alphaSource >>> 24);
    }

    /** calculateContrast needs an opaque background; the alpha is not part of the search. */
    private static double contrast(int fg, int bg) {
        return ColorUtils.calculateContrast(ColorUtils.setAlphaComponent(fg, 255),
                ColorUtils.setAlphaComponent(bg, 255));
    }
}
