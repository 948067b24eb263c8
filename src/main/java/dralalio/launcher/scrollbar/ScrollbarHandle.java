/*
 * A floating circular badge that shows the section currently under the scrollbar: a letter section
 * as its label text, and any other section as the icon the ScrollManager provides. It starts
 * invisible. setCurrentSection fades it in when going from no section to a section, and hides it
 * at once when given null. Icons need setScrollManager to have been called, while letters draw
 * without it. setHandleColors tints the background and sets the text colour.
 */
package dralalio.launcher.scrollbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import dralalio.launcher.R;
import dralalio.launcher.util.LauncherUtils;

import androidx.core.view.ViewCompat;

public class ScrollbarHandle extends View {
    private Drawable drawable;
    private String text;
    private Paint paint;
    private float drawableX, drawableY;
    /**
     * Side of the square each icon is drawn in, so icons match the letter size.
     */
    private float textHeight;
    private ScrollManager.Section currentSection;
    private ScrollManager scrollManager;
    private final Rect bounds = new Rect();
    /**
     * Runs from 0 to 1 and drives the view's alpha on each fade-in.
     */
    private final ValueAnimator fadeAnimator = ValueAnimator.ofFloat(0, 1);

    public ScrollbarHandle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setScrollManager(ScrollManager manager) {
        this.scrollManager = manager;
    }

    private void init(Context context) {
        setBackgroundResource(R.drawable.circle_dark_white);
        // Stays hidden until the first non-null section arrives.
        setVisibility(View.INVISIBLE);

        final Resources res = context.getResources();
        final float elevation = res.getDimensionPixelSize(R.dimen.scrollbar_handle_elevation);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(res.getDimensionPixelSize(R.dimen.scrollbar_handle_text_size));
        paint.setTextAlign(Paint.Align.LEFT);

        Paint.FontMetrics fm = paint.getFontMetrics();
        // E.g. ascent -30 and descent 8 give (38) × 0.75 = 28.5 px.
        textHeight = (fm.descent - fm.ascent) * 0.75f;

        fadeAnimator.setDuration(res.getInteger(R.integer.scrollbar_animation_time_press));
        fadeAnimator.addUpdateListener(this::updateAlpha);

        ViewCompat.setElevation(this, elevation);
    }

    private void updateAlpha(ValueAnimator animation) {
        // The animated fraction is used directly as alpha, fading from transparent to opaque over
        // the press animation time.
        setAlpha(animation.getAnimatedFraction());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public void setHandleColors(int tintColor, int textColor) {
        LauncherUtils.setBackgroundTint(tintColor, this);
        paint.setColor(textColor);
        invalidate();
    }

    public void setCurrentSection(ScrollManager.Section section) {
        // The comparison is by reference. Switching between two non-null sections only redraws,
        // with no fade, and the view invalidates even when the section is unchanged.
        if (currentSection != section) {
            if (section == null) {
                setVisibility(View.INVISIBLE);
            } else if (currentSection == null) {
                setVisibility(View.VISIBLE);
                fadeAnimator.start();
            }
            currentSection = section;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (currentSection != null) {
            // type 5 is a letter section: draw its label, otherwise draw the section icon
            if (currentSection.type == 5) {
                final int height;
                final int width;

                text = currentSection.label;
                // The clip size is read first because bounds is reused below to measure the text.
                canvas.getClipBounds(bounds);
                height = bounds.height();
                width = bounds.width();

                paint.getTextBounds(text, 0, text.length(), bounds);
                // The text is centred by subtracting half the measured box and its left/bottom
                // offsets; e.g. a 100 px clip and text 40 px wide with left 2 give x = 50 − 20 − 2
                // = 28.
                canvas.drawText(text, height / 2f - bounds.width() / 2f - bounds.left,
                        width / 2f + bounds.height() / 2f - bounds.bottom, paint);
            } else if (scrollManager != null) {
                // The icon is requested as flagged, so types 1 and 2 show the border icon; types
                // that getSectionIcon cannot resolve throw here.
                drawable = currentSection.getIcon(scrollManager, true);
                // Centres a square of side textHeight, shifted one pixel to the left.
                drawableX = (getWidth() - textHeight) / 2 - 1;
                drawableY = (getHeight() - textHeight) / 2f;
                drawable.setBounds((int) drawableX, (int) drawableY,
                                   (int) (drawableX + textHeight),
                                   (int) (drawableY + textHeight));
                drawable.draw(canvas);
            }
        }
    }

    @Override
    public boolean hasOverlappingRendering() {
        // Returning false lets the fade apply alpha without an offscreen buffer.
        return false;
    }
}
