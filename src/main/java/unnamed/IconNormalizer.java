package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * One shared instance measures how much of a square an icon's opaque pixels fill, and returns a
 * shrink factor.
 */
public class IconNormalizer {

    private static final Object LOCK = new Object();
    private static IconNormalizer instance;

    private final int size;
    private final Canvas canvas;
    private final Bitmap bitmap;
    private final byte[] pixels;

    private final float[] leftBorder;
    private final float[] rightBorder;

    private IconNormalizer(int iconSize) {
        // Works on a buffer twice the icon size so that large drawables keep detail. For example,
        // a 96 px icon gives a 192x192 one-byte alpha buffer.
        size = 2 * iconSize;
        bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ALPHA_8);
        canvas = new Canvas(bitmap);
        pixels = new byte[size * size];
        leftBorder = new float[size];
        rightBorder = new float[size];
    }

    /**
     * Returns the factor by which the drawable has to be scaled so that its visible
     * area matches the area expected for its shape.
     */
    public synchronized float computeScale(Drawable d) {
        int sourceWidth = d.getIntrinsicWidth();
        int sourceHeight = d.getIntrinsicHeight();
        // Intrinsic sizes are fitted into the buffer with the aspect ratio kept. For example,
        // 400x200 in a 192 buffer becomes 192x96.
        if (sourceWidth > 0 && sourceHeight > 0) {
            // There are intrinsic sizes.
            if (sourceWidth > size || sourceHeight > size) {
                // It's too big, scale it down.
                int max = Math.max(sourceWidth, sourceHeight);
                sourceWidth = size * sourceWidth / max;
                sourceHeight = size * sourceHeight / max;
            }
        } else {
            // Missing or too large dimensions fall back to the full size.
            if (sourceWidth <= 0 || sourceWidth > size) {
                sourceWidth = size;
            }
            if (sourceHeight <= 0 || sourceHeight > size) {
                sourceHeight = size;
            }
        }

        // The buffer is shared between calls and must be cleared, or the last icon's pixels would
        // count.
        bitmap.eraseColor(0);
        d.setBounds(0, 0, sourceWidth, sourceHeight);
        d.draw(canvas);
        ByteBuffer buffer = ByteBuffer.wrap(pixels);
        ((Buffer) buffer).rewind();
        bitmap.copyPixelsToBuffer(buffer);

        // Overall bounds of the drawable.
        int topY = -1; // First row that contains non-transparent pixel(s).
        int bottomY = -1; // Last row that contains non-transparent pixel(s).
        int leftX = size + 1; // First column that has non-transparent pixel(s).
        int rightX = -1; // Last column that has non-transparent pixel(s).

        final int threshold = 40;
        final int rowSize = size;
        final int offsetY = 0;

        int pos = 0;
        // Rows in the buffer are always size bytes wide, so skip moves past the unused columns to
        // the next row.
        int skip = rowSize - sourceWidth;

        for (int y = 0; y < sourceHeight; y++) {
            int rowFirstX = -1; // First column of this row with a non-transparent pixel.
            int rowLastX = -1; // Last column of this row with a non-transparent pixel.
            for (int x = 0; x < sourceWidth; x++) {
                // Alpha values of 40 or below count as transparent, which keeps faint shadows out
                // of the bounds.
                if ((0xFF & pixels[pos++]) > threshold) {
                    if (rowFirstX == -1) {
                        rowFirstX = rowLastX = x;
                    } else {
                        rowLastX = x;
                    }
                }
            }
            pos += skip;

            leftBorder[y + offsetY] = rowFirstX;
            rightBorder[y + offsetY] = rowLastX;

            // Update the overall bounds.
            if (rowFirstX != -1) {
                if (topY == -1) {
                    topY = y + offsetY;
                }
                bottomY = y + offsetY;

                leftX = Math.min(leftX, rowFirstX);
                rightX = Math.max(rightX, rowLastX);
            }
        }

        // A fully transparent drawable is left unscaled.
        if (topY == -1 || rightX == -1) {
            return 1f;
        }

        smoothEdges(leftBorder, 1, topY, bottomY);
        smoothEdges(rightBorder, -1, topY, bottomY);

        // Total filled area
        float area = 0;
        for (int y = 0; y < sourceHeight; y++) {
            if (leftBorder[y] <= -1) {
                continue;
            }
            area += rightBorder[y] - leftBorder[y] + 1;
        }

        // Share of the bounding box that is filled by the shape.
        float rectRatio = area / ((bottomY + 1 - topY) * (rightX + 1 - leftX));
        final float shapeArea;
        if (rectRatio < 0.7853982f) {
            shapeArea = 0.6597222f;
        } else {
            shapeArea = 0.16988818f * (1 - rectRatio) + 0.6232639f;
        }
        float currentFillArea = area / (sourceWidth * sourceHeight);
        // Only shrinks, never enlarges. The scale is the square root because area grows with the
        // square of the side; for example, a fill of 0.9 against 0.66 gives about 0.856.
        return currentFillArea > shapeArea ? (float) Math.sqrt(shapeArea / currentFillArea) : 1f;
    }

    private static void smoothEdges(float[] border, int dir, int top, int bottom) {
        // Replaces the border values between top and bottom by straight segments, so that
        // the slope only changes in the given direction (a convex outline).

        float[] tmp = new float[border.length - 1];
        float prevPos = Float.MAX_VALUE;
        int start = -1;

        for (int y = top + 1; y <= bottom; y++) {
            if (border[y] <= -1) {
                continue;
            }
            if (prevPos == Float.MAX_VALUE) {
                // The first valid row after top opens the first segment from top.
                start = top;
            } else if (((border[y] - border[start]) / (y - start) - prevPos) * dir < 0) {
                // Walk back until the new segment no longer bends against the direction.
                while (start > top) {
                    start--;
                    if (((border[y] - border[start]) / (y - start) - tmp[start]) * dir >= 0) {
                        break;
                    }
                }
            }
            prevPos = (border[y] - border[start]) / (y - start);
            for (int i = start; i < y; i++) {
                tmp[i] = prevPos;
                border[i] = border[start] + (i - start) * prevPos;
            }
            start = y;
        }
    }

    /**
     * Not thread-safe after creation: the unsynchronized return is fine only because instance is
     * never reset. The first iconSize fixes the buffer size for good.
     */
    public static IconNormalizer getInstance(int iconSize) {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new IconNormalizer(iconSize);
            }
        }
        return instance;
    }
}
