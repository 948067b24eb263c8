package unnamed;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import dralalio.launcher.core.AppComponents;

/**
 * Dims the home list while something is open over it (a popup, an expanded notification). The
 * scrim is a plain view on top of the root view that fades in and out.
 */
public class ScrimController {
    /**
     * 200 ms for each fade, in and out.
     */
    private static final long FADE_DURATION = 200;

    private final ViewGroup rootView;
    private View scrimView;

    public ScrimController(AppComponents launcher, ViewGroup rootView) {
        this.rootView = rootView;
        scrimView = new View(launcher.context);
        scrimView.setBackgroundColor(Color.argb(0x66, 0, 0, 0));
        // It starts transparent and gone, so the first setVisible(true) fades it in from nothing.
        scrimView.setAlpha(0f);
        scrimView.setVisibility(View.GONE);
        // A tap beside what is open closes it.
        scrimView.setOnClickListener(v -> launcher.cacheManager.closePopup());
        rootView.addView(scrimView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * null counts as hidden.
     */
    public void setVisible(Boolean visible) {
        // After destroy the scrim no longer exists, and calls do nothing.
        if (scrimView == null) {
            return;
        }
        final View view = scrimView;
        // Cancelling first stops a running fade-out whose end action would otherwise set the view
        // GONE after it was shown again.
        view.animate().cancel();
        if (Boolean.TRUE.equals(visible)) {
            view.setVisibility(View.VISIBLE);
            // No end action: a finished fade-in leaves the view visible.
            view.animate().alpha(1f).setDuration(FADE_DURATION).withEndAction(null).start();
        } else if (view.getVisibility() == View.VISIBLE) {
            view.animate().alpha(0f).setDuration(FADE_DURATION)
                    .withEndAction(() -> view.setVisibility(View.GONE)).start();
        }
    }

    public void destroy() {
        if (scrimView != null) {
            scrimView.animate().cancel();
            rootView.removeView(scrimView);
            scrimView = null;
        }
    }
}
