/*
 * FrameLayout whose measured height is capped at a pixel maximum, read from the MaxHeightLayout
 * styleable attributes or set through setMaxHeight.
 */
package dralalio.launcher.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import dralalio.launcher.R;
import unnamed.ErrorReporter;

public class MaxHeightLayout extends FrameLayout {

    /**
     * Cap in pixels; while 0, any positive offered height is reduced to AT_MOST 0.
     */
    private int maxHeight = 0;

    public MaxHeightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    private void readAttributes(Context context, AttributeSet attributeSet) {
        if (attributeSet != null) {
            TypedArray arr =
                    context.obtainStyledAttributes(attributeSet, R.styleable.MaxHeightLayout, 0, 0);
            if (arr != null) {
                try {
                    // Index 0 of the styleable array; when the attribute is absent, the current
                    // cap is kept.
                    maxHeight = arr.getDimensionPixelSize(0, maxHeight);
                } finally {
                    arr.recycle();
                }
            }
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            // e.g. offered 1200 with cap 800 becomes AT_MOST 800, so children may measure smaller;
            // an offered 600 is left untouched.
            if (View.MeasureSpec.getSize(heightMeasureSpec) > maxHeight) {
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (Exception e) {
            ErrorReporter.logException(new RuntimeException("MaxHeightException", e));
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
