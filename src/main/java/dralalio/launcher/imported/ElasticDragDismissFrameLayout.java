package dralalio.launcher.imported;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A panel that the user drags up or down to dismiss. It takes the vertical scroll its scrolling
 * child leaves over at either end, follows it with growing resistance and shrinks a little; let go
 * past the dismiss distance, it tells its callbacks the drag dismissed it, otherwise it springs
 * back.
 */
public class ElasticDragDismissFrameLayout extends FrameLayout {
    /** Drag, in dp, after which letting go dismisses. */
    private static final float DISMISS_DISTANCE_DP = 112f;
    /** Fraction of the finger's travel the panel follows, before the damping. */
    private static final float ELASTICITY = 0.5f;
    /** Scale reached at the dismiss distance. */
    private static final float DRAG_SCALE = 0.95f;

    private final float dismissDistance;
    private final List<Callback> callbacks = new ArrayList<>();
    private float totalDrag;
    private boolean draggingDown;
    private boolean draggingUp;

    public ElasticDragDismissFrameLayout(Context context) {
        this(context, null);
    }

    public ElasticDragDismissFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // dp to pixels: at density 3, 112 dp is 336 px.
        dismissDistance = DISMISS_DISTANCE_DP * context.getResources().getDisplayMetrics().density;
    }

    /** Told of each drag step and of a dismissing release. */
    public abstract static class Callback {
        /**
         * @param elasticOffset drag as a fraction of the dismiss distance, after damping
         * @param elasticOffsetPixels how far the panel has moved
         * @param rawOffset undamped drag as a fraction of the dismiss distance
         * @param rawOffsetPixels undamped drag in pixels
         */
        public void onDrag(float elasticOffset, float elasticOffsetPixels, float rawOffset,
                float rawOffsetPixels) {
        }

        public void onDragDismissed() {
        }
    }

    /** Closes the activity that shows the panel once a drag dismisses it. */
    public static class ActivityCallback extends Callback {
        private final Activity activity;

        public ActivityCallback(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onDragDismissed() {
            activity.finishAfterTransition();
        }
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // Only vertical nested scrolls are taken. Returning true is what makes the later
        // nested-scroll calls reach this layout.
        return (nestedScrollAxes & View.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // While dragged, scrolling back towards rest moves the panel first, not the content.
        if (draggingDown && dy > 0 || draggingUp && dy < 0) {
            dragScale(dy);
            // Reporting all of dy as consumed keeps the child from scrolling its content by the
            // same amount.
            consumed[1] = dy;
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed,
            int dyUnconsumed) {
        // Only the scroll the child could not use drives the drag. While the content can still
        // scroll this is 0, and dragScale() ignores it.
        dragScale(dyUnconsumed);
    }

    @Override
    public void onStopNestedScroll(View child) {
        // The dismiss test uses the raw, undamped drag. On dismiss the panel is not reset and
        // stays where it was dragged.
        if (Math.abs(totalDrag) >= dismissDistance) {
            for (Callback callback : callbacks) {
                callback.onDragDismissed();
            }
        } else {
            // Springs back to rest.
            animate().translationY(0f).scaleX(1f).scaleY(1f).setDuration(200L).start();
            // The state is reset at once, not when the spring-back ends, so callbacks see 0 while
            // the panel is still moving.
            totalDrag = 0;
            draggingDown = draggingUp = false;
            dispatchDrag(0f, 0f, 0f, 0f);
        }
    }

    private void dragScale(int scroll) {
        if (scroll == 0) {
            return;
        }
        totalDrag += scroll;

        // The direction is fixed when a drag starts, which sets the pivot at the far edge; passing
        // rest again ends the drag.
        if (scroll < 0 && !draggingUp && !draggingDown) {
            draggingDown = true;
            setPivotY(getHeight());
        } else if (scroll > 0 && !draggingDown && !draggingUp) {
            draggingUp = true;
            setPivotY(0f);
        }
        // Crossing rest ends the drag, and any overshoot past 0 is dropped. The next scroll step
        // can then start a drag the other way.
        if (draggingDown && totalDrag >= 0 || draggingUp && totalDrag <= 0) {
            totalDrag = 0;
            draggingDown = draggingUp = false;
            setTranslationY(0f);
            setScaleX(1f);
            setScaleY(1f);
            dispatchDrag(0f, 0f, 0f, 0f);
            return;
        }

        // log10 damping: the further it is pulled, the less it follows.
        float rawOffset = Math.abs(totalDrag) / dismissDistance;
        // Example: dismissDistance 336 px and totalDrag -336 px give rawOffset 1 and dragFraction
        // log10(2) ≈ 0.301. dragTo is then ≈ 0.301 × 336 × 0.5 ≈ 50.6 px, and scale ≈ 0.985.
        float dragFraction = (float) Math.log10(1 + rawOffset);
        // Content scrolled up (negative dy) pulls the panel down.
        float dragTo = dragFraction * dismissDistance * ELASTICITY * (draggingDown ? 1 : -1);
        setTranslationY(dragTo);

        // DRAG_SCALE is reached only when dragFraction hits 1, that is at rawOffset 9 (nine
        // dismiss distances). Beyond that the scale stays at 0.95.
        float scale = 1 - (1 - DRAG_SCALE) * Math.min(dragFraction, 1f);
        setScaleX(scale);
        setScaleY(scale);

        // elasticOffset equals 0.5 × dragFraction here, so it reaches the cap of 1 only at
        // rawOffset 99.
        dispatchDrag(Math.min(1f, Math.abs(dragTo) / dismissDistance), dragTo, rawOffset, totalDrag);
    }

    private void dispatchDrag(float elasticOffset, float elasticOffsetPixels, float rawOffset,
            float rawOffsetPixels) {
        for (Callback callback : callbacks) {
            callback.onDrag(elasticOffset, elasticOffsetPixels, rawOffset, rawOffsetPixels);
        }
    }
}
