package unnamed;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.ui.HomeActivity;

/**
 * Home, Back, search and long-press navigation of the home activity. The keyboard, search and
 * resume timing rules live in KeyboardManager; this class routes the activity's callbacks to it.
 */
public class TileLongPressHandler {
    private final AppComponents launcher;
    // Built here because KeyboardManager only reads the context, which is set before this.
    private final KeyboardManager keyboard;
    private HomeActivity activity;

    public TileLongPressHandler(AppComponents launcher) {
        this.launcher = launcher;
        this.keyboard = new KeyboardManager(launcher);
    }

    /**
     * Runs from SystemStateManager.onAppStart, once every component exists.
     */
    public void init() {
        keyboard.onResume();
    }

    /**
     * The first home activity starts the app (first start or normal start); a recreated one finds
     * it running.
     */
    public void onHomeCreated() {
        // onAppStart runs only while the state is not dirty, so a recreated activity does not
        // start the app twice.
        if (!launcher.systemState.isDirty()) {
            launcher.systemState.onAppStart();
        }
    }

    public void onHomeStarted(HomeActivity activity) {
        this.activity = activity;
        // A recreated activity replaces the one KeyboardManager held, so it is handed over on
        // every start.
        keyboard.onHomeActivityResumed(activity);
    }

    public void onHomeStopped() {
        keyboard.onPause();
    }

    /**
     * Home pressed while home is already in front: an open panel, else an open search closes first,
     * another screen returns to home, and home itself scrolls to the top.
     */
    public void onHomeIntent(HomeActivity activity, boolean alreadyOnTop) {
        // Home pressed from another app only brings home to the front; nothing closes.
        if (!alreadyOnTop) {
            return;
        }
        // closePopup returns true when it closed something, and that press ends here.
        if (launcher.cacheManager.closePopup()) {
            // An open panel closes first, as with Back.
            return;
        }
        if (launcher.modeController.getMode() == 5) {
            closeSearch(true);
        } else if (launcher.modeController.getMode() != 0) {
            keyboard.onHomePressed();
        } else {
            activity.getRecyclerController().getScrollbar().relayoutList();
        }
    }

    /**
     * Back closes, in this order: an open dialog, a popup, the search; any other screen returns
     * to home.
     */
    public void handleBack() {
        // A dialog closes first, even when a popup is open beneath it.
        if (launcher.inputHandler.isOpen()) {
            launcher.inputHandler.close();
        } else if (!launcher.cacheManager.closePopup()) {
            if (launcher.modeController.getMode() == 5) {
                // Back from search returns to the all-apps list; Home from search goes home.
                closeSearch(false);
            } else if (launcher.modeController.getMode() != 0) {
                // On home itself (mode 0) Back does nothing.
                launcher.modeController.switchMode(0);
            }
        }
    }

    /**
     * Leaves search mode 5 for home when toHome is set, else for the all-apps list it was opened
     * from.
     */
    public void closeSearch(boolean toHome) {
        // Collapsing the search view also takes its focus and with it the soft keyboard.
        launcher.homeController.setSearching(false);
        launcher.modeController.switchMode(toHome ? 0 : 1);
    }

    /**
     * Ends icon picking (modes 11 and 12) by returning home; force rebinds home even when the
     * picker was no longer the current screen.
     */
    public void finish(boolean force) {
        launcher.modeController.selectMode(0, force);
    }

    public boolean onLongPress(TileAdapter.TileHolder holder, ScreenItem item) {
        return keyboard.handleLongPress(holder, item);
    }

    /**
     * Both long-press entry points lead to the same handler.
     */
    public boolean handleLongClick(TileAdapter.TileHolder holder, ScreenItem item) {
        return keyboard.handleLongPress(holder, item);
    }

    public void release() {
        // Drops the activity so that it is not held after it is gone.
        keyboard.onStop();
        activity = null;
    }
}
