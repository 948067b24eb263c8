package dralalio.launcher.imported;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * WallpaperColorScheme asks for a background that white text stays readable on (ratio 4.0); the
 * search must reach the ratio while moving the colour as little as it can.
 */
@RunWith(RobolectricTestRunner.class)
public class ContrastColorsTest {

    @Test
    public void darkensALightBackgroundJustEnoughForWhiteText() {
        int yellow = 0xFFFFEB3B;
        // The yellow must start below the ratio, or the search has nothing to do and the test
        // proves nothing.
        assertTrue(ColorUtils.calculateContrast(Color.WHITE, yellow) < 4.0);

        int found = ContrastColors.findContrastColor(yellow, Color.WHITE, false, 4.0f);

        double ratio = ColorUtils.calculateContrast(Color.WHITE, found);
        assertTrue("ratio " + ratio, ratio >= 4.0);
        // The nearest such colour, not simply black.
        assertTrue("ratio " + ratio, ratio < 4.1);
        // The result stays opaque, so the ratio does not depend on what lies behind it.
        assertEquals(0xFF, Color.alpha(found));
    }

    @Test
    public void keepsAColourThatAlreadyMeetsTheRatio() {
        int darkBlue = 0xFF0D47A1;
        // A colour already at the ratio comes back as the same int, unchanged.
        assertEquals(darkBlue, ContrastColors.findContrastColor(darkBlue, Color.WHITE, false, 4.0f));
    }

    @Test
    public void lightensAForegroundOnADarkBackground() {
        int grey = 0xFF444444;

        int found = ContrastColors.findContrastColor(grey, Color.BLACK, true, 7.0f);

        double ratio = ColorUtils.calculateContrast(found, Color.BLACK);
        // The upper bound keeps the answer near 7.0. White on black, at 21:1, would fail it.
        assertTrue("ratio " + ratio, ratio >= 7.0 && ratio < 7.2);
    }
}
