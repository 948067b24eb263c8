package dralalio.launcher.imported;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A property animation of one view, put together step by step: of(view), then the delay and the
 * properties (fade), then duration and listeners. start() plays it forwards, reverse() backwards
 * (a fade then runs from opaque to clear).
 */
public class AnimationBuilder {
    private final View view;
    private final List<PropertyValuesHolder> values = new ArrayList<>();
    private final List<Animator.AnimatorListener> listeners = new ArrayList<>();
    private long delay;
    /**
     * -1 means no duration was set; build() then leaves the animator's own default duration. 0 is
     * a real duration and is applied.
     */
    private long duration = -1;

    private AnimationBuilder(View view) {
        this.view = view;
    }

    public static AnimationBuilder of(View view) {
        return new AnimationBuilder(view);
    }

    public AnimationBuilder withDelay(long delayMs) {
        this.delay = delayMs;
        return this;
    }

    /** Fades the view from fully transparent to fully opaque. */
    public AnimationBuilder fade() {
        values.add(PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f));
        return this;
    }

    public AnimationBuilder setDuration(long durationMs) {
        this.duration = durationMs;
        return this;
    }

    public AnimationBuilder addListener(Animator.AnimatorListener listener) {
        listeners.add(listener);
        return this;
    }

    public void start() {
        build().start();
    }

    public void reverse() {
        ObjectAnimator animator = build();
        // ValueAnimator.reverse() skips the start delay, so the delay is waited out first.
        view.postDelayed(animator::reverse, delay);
    }

    /**
     * Each call makes a new animator from the current settings, and every listener is added to
     * each one of them.
     */
    private ObjectAnimator build() {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                values.toArray(new PropertyValuesHolder[0]));
        // reverse() ignores this start delay and waits it out with postDelayed instead, so the
        // delay is never applied twice.
        animator.setStartDelay(delay);
        if (duration >= 0) {
            animator.setDuration(duration);
        }
        for (Animator.AnimatorListener listener : listeners) {
            animator.addListener(listener);
        }
        return animator;
    }
}
