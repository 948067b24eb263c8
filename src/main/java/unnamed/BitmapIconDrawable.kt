/*
 * Wraps a Bitmap as a Drawable whose bounds start at the bitmap's own size and which stretches the
 * whole bitmap over its current bounds when drawn, with anti-aliasing and bitmap filtering.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

class BitmapIconDrawable(val bitmap: Bitmap) : Drawable() {

    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

    init {
        setBounds(0, 0, bitmap.width, bitmap.height)
    }

    override fun draw(canvas: Canvas) {
        // A null source rect draws the entire bitmap scaled into bounds, so changing bounds
        // resizes the image.
        canvas.drawBitmap(bitmap, null, bounds, paint)
    }

    override fun setAlpha(alpha: Int) {
        // Alpha changes are not supported, and calling this throws.
        throw UnsupportedOperationException()
    }

    override fun setColorFilter(filter: ColorFilter?) {
        throw UnsupportedOperationException()
    }

    override fun getIntrinsicWidth(): Int {
        return bitmap.width
    }

    override fun getIntrinsicHeight(): Int {
        return bitmap.height
    }

    /**
     * The minimum size follows the current bounds, while the intrinsic size stays at the bitmap's
     * pixel size.
     */
    override fun getMinimumWidth(): Int {
        return bounds.width()
    }

    override fun getMinimumHeight(): Int {
        return bounds.height()
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }
}
