/*
 * Checks IconNormalizer's scale at size 48 for two solid drawables. The red fill is scaled by the
 * square root of its area target, since the scale shrinks both sides: about 0.789. The fully
 * transparent one stays at exactly 1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IconNormalizerTest {

    @Test
    public void fullSquareShrinksToTheSquareShapeAreaAndEmptyIconKeepsItsSize() {
        IconNormalizer normalizer = IconNormalizer.getInstance(48);
        // A square that fills the whole buffer is a rectangle (ratio 1): its area target is 0.6232639.
        assertEquals(Math.sqrt(0.6232639), normalizer.computeScale(new ColorDrawable(Color.RED)), 1e-3);
        assertEquals(1f, normalizer.computeScale(new ColorDrawable(Color.TRANSPARENT)), 0f);
    }
}
