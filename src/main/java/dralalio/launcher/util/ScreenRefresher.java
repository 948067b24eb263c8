package dralalio.launcher.util;

import android.os.Handler;
import android.os.Looper;

import dralalio.launcher.core.AppComponents;
import unnamed.HomeScreen;

/**
 * Brings the shown home screen up to date after its layout or its entries changed. Requests made
 * while one is pending are merged, so a burst of changes costs one refresh on the main thread.
 */
public class ScreenRefresher {
    /** The layout metrics changed (top padding, insets): every tile is bound again. */
    public static final int LAYOUT = 1;
    /** The entries changed: the scrollbar's sections are taken again from the screen. */
    public static final int ITEMS = 4;

    private final AppComponents launcher;
    private final HomeScreen screen;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The LAYOUT and ITEMS bits asked for since the last run; nonzero exactly while a run is
     * posted.
     */
    private int pending;

    public ScreenRefresher(AppComponents launcher, HomeScreen screen) {
        this.launcher = launcher;
        this.screen = screen;
    }

    public void refresh() {
        refresh(LAYOUT | ITEMS);
    }

    public void refresh(int what) {
        // Only the first request posts a run; later ones add their bits. E.g. refresh(LAYOUT) then
        // refresh(ITEMS) give one run with pending 5.
        if (pending == 0) {
            handler.post(this::run);
        }
        pending |= what;
    }

    private void run() {
        int what = pending;
        // Cleared before the work, so a refresh asked for during the run posts a new one rather
        // than being lost.
        pending = 0;
        // A screen that is not shown is bound afresh when it is shown.
        if (!screen.isCurrent()) {
            return;
        }
        if ((what & LAYOUT) != 0) {
            launcher.modeController.notifyAllChanged();
        }
        if ((what & ITEMS) != 0) {
            launcher.scrollManager.setSource(screen, true);
        }
    }
}
