/*
 * A FrameLayout that hosts the scrollbar. It reads its wallpaper colours from theme attributes
 * once, and passes section drawing, touches and size changes to a ScrollbarController set through
 * setScrollbar. With no controller, or while disabled, it acts as a plain frame layout, except
 * that it never intercepts touches.
 */
package dralalio.launcher.scrollbar;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import dralalio.launcher.R;
import dralalio.launcher.util.ThemeAttrUtils;

public class ScrollbarView extends FrameLayout {
    private ScrollbarController scrollbar;
    private boolean onWallpaperDark;
    private int textColorOnWallpaper;
    private int textShadowColorOnWallpaper;
    /**
     * The setEnabled override stores the flag here only and does not call super, so View's own
     * enabled state does not change.
     */
    private boolean enabled = true;

    public ScrollbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // FrameLayout skips drawing by default, and the section marks are painted in draw.
        setWillNotDraw(false);
        textColorOnWallpaper = ThemeAttrUtils.getColorAttr(context, R.attr.onWallpaperColor);
        textShadowColorOnWallpaper = ThemeAttrUtils.getColorAttr(context, R.attr.shadowColorOnWallpaper);
        onWallpaperDark = ThemeAttrUtils.getBooleanAttr(context, R.attr.isOnWallpaperDark);
    }

    public int getTextColorOnWallpaper() {
        return textColorOnWallpaper;
    }

    public int getTextShadowColorOnWallpaper() {
        return textShadowColorOnWallpaper;
    }

    public boolean isOnWallpaperDark() {
        return onWallpaperDark;
    }

    public void setScrollbar(ScrollbarController scrollbar) {
        this.scrollbar = scrollbar;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (scrollbar != null) {
            // Runs after the children are drawn, so the sections appear on top of them.
            scrollbar.drawSections(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (enabled && scrollbar != null) {
            // A consumed touch redraws the sections; otherwise normal View handling applies.
            if (scrollbar.handleTouch(ev)) {
                invalidate();
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (enabled && scrollbar != null) {
            final float x = ev.getX();

            // A touch that starts on either edge is taken from the children; elsewhere the default
            // interception decides.
            final boolean onRightEdge = scrollbar.isOnRightEdge(x);
            final boolean onLeftEdge = scrollbar.isOnLeftEdge(x);
            return onRightEdge || onLeftEdge
                    || super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (scrollbar != null) {
            // Sizes reported before a controller is set are not replayed to it later.
            scrollbar.updateBounds(w, h, oldw, oldh);
        }
    }

}
