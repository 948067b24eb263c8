/*
 * Drives the launcher's search, keyboard and home-activation state across activity lifecycle and
 * focus events. Two timestamps gate behaviour: a focus change within 300 ms of a resume only hides
 * the keyboard, and a resume more than 5 s after the last pause resets the search and home state.
 * The home activation in activateHomeIfNeeded starts the imported-data updates and registers
 * notifications, and onPause tears this down, so the two must stay paired.
 */
package unnamed

import android.content.Context
import android.os.Handler
import android.view.inputmethod.InputMethodManager
import dralalio.launcher.core.AppComponents
import dralalio.launcher.notification.NotificationListener
import dralalio.launcher.ui.HomeActivity

/**
 * appStarted becomes true on the first onResume and is never reset. homeActive is true from
 * activateHomeIfNeeded until the next onPause.
 */
class KeyboardManager(private val launcher: AppComponents) {

    private val inputMethodManager: InputMethodManager = launcher.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    private var appStarted: Boolean = false
    private var homeActive: Boolean = false
    /**
     * Both timestamps are System.currentTimeMillis values. lastPauseTime starts at 0, so the first
     * resume always counts as a long absence.
     */
    private var lastResumeTime: Long = 0
    private var lastPauseTime: Long = 0

    fun onResume() {
        appStarted = true
        activateHomeIfNeeded()
    }

    private fun showSearchIfAllowed(force: Boolean) {
        // canShowSearch always runs for its side effects. Without force, a true result ends here.
        // With force, the code goes on to select all sections when the mode is 0.
        if (canShowSearch(force) && !force) return
        val screenManager = launcher.modeController
        if (screenManager.getCurrentModeId() == 0) {
            launcher.scrollManager.selectAllSections()
        }
    }

    fun refreshKeyboard() {
        if (appStarted) {
            showSearchIfAllowed(false)
        }
    }

    /**
     * Returns false while the scroll manager is selecting. Otherwise it closes any popup first,
     * and when a popup was closed without force it answers true without switching mode.
     */
    fun canShowSearch(force: Boolean): Boolean {
        val scrollManager = launcher.scrollManager
        if (scrollManager.isSelecting()) {
            return false
        }
        val popupClosed = launcher.cacheManager.closePopup()
        // If the input handler is closed, or force is set, the result is whatever switching to
        // mode 0 returns. If the input is open without force, the answer is true and the mode is
        // left alone. For example, with no popup, the input open and force false, the result is
        // true and nothing switches.
        return if (popupClosed && !force) true else if (!launcher.inputHandler.isOpen() || force) launcher.modeController.switchMode(
            0
        ) else true
    }

    fun onFocusChanged(homeActivity: HomeActivity, hasFocus: Boolean) {
        if (appStarted) {
            // Gaining focus counts only once 300 ms have passed since the last resume. A focus
            // gain at, say, 200 ms after resume falls to the else branch and only hides the
            // keyboard.
            if (hasFocus && System.currentTimeMillis() > lastResumeTime + 300) {
                if (!canShowSearch(false)) {
                    // When search cannot be shown, this preference picks mode 5 over selecting all
                    // sections.
                    val hasHomeSearch = launcher.preferences.getBoolean("dralalio.launcher.key.HOME_SEARCH", false)
                    if (hasHomeSearch) {
                        launcher.modeController.switchMode(5)
                    } else {
                        launcher.scrollManager.selectAllSections()
                    }
                }
            } else {
                // Covers both losing focus and a focus gain that came too soon after resume.
                val windowToken = homeActivity.getWindowToken()
                if (windowToken != null) {
                    inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
                }
            }
        }
    }

    fun onHomeActivityResumed(homeActivity: HomeActivity) {
        lastResumeTime = System.currentTimeMillis()
        // The block runs only before home is active. If activateHomeIfNeeded has already run since
        // the last pause, the whole block is skipped.
        if (appStarted && !homeActive) {
            // Absence is measured from the last pause. For example, a pause at 10 000 and a resume
            // at 16 000 exceed 15 000, which takes the reset branch. Resuming at 14 000 instead
            // only closes the input handler.
            if (lastResumeTime > lastPauseTime + 5000L) {
                val screenManager = launcher.modeController
                val currentMode = screenManager.getCurrentModeId()
                // Only modes 0, 1 and 5 are reset. After a long absence in any other mode, nothing
                // here runs.
                if (currentMode == 0 || currentMode == 1 || currentMode == 5) {
                    canShowSearch(true)
                    if (currentMode != 0) {
                        launcher.homeController.reset()
                        // The scrollbar relayout is posted to run after the current work, once the
                        // home controller reset has taken effect.
                        val handler = Handler()
                        handler.post(HomeActivityRunnable(homeActivity))
                    }
                }
            } else {
                launcher.inputHandler.close()
            }
            launcher.modeController.refreshDueRelativeTimes()
            launcher.mostUsedAppsManager.setLimitMostUsedApps(launcher.preferences.getBoolean("dralalio.launcher.key.LIMIT_MOST_USED_APPS", false))
            activateHomeIfNeeded()
        }
    }

    fun onHomePressed() {
        if (appStarted) {
            launcher.modeController.switchMode(0)
        }
    }

    fun onPause() {
        // Tears down only what activateHomeIfNeeded started. Unregistering and the timestamp
        // happen on every pause.
        if (appStarted && homeActive) {
            homeActive = false
            launcher.cacheManager.closePopup()
            launcher.importedData.stop()
            launcher.importedData.setActive(false)
            launcher.scrollManager.selectSuggestions()
        }
        NotificationListener.unregister()
        lastPauseTime = System.currentTimeMillis()
    }

    fun onStop() {
    }

    /**
     * Idempotent: homeActive guards against double registration and double starts until onPause
     * clears it.
     */
    private fun activateHomeIfNeeded() {
        if (!appStarted || homeActive) {
            return  //Already opened or closed
        }
        homeActive = true
        val screenManager = launcher.modeController
        val homeScreen = screenManager.getHomeMode()
        // Registration here is undone by the unconditional unregister in onPause.
        NotificationListener.register(launcher.notificationHandler as NotificationListener.Listener)
        homeScreen?.refreshLayout()
        launcher.shortcutInitializer.refresh()
        launcher.importedData.start()
        launcher.importedData.setActive(true)
        launcher.weatherManager.update(false)
        launcher.clearSettings()
    }

    /**
     * Returns true when it handled the press. App items open the details view. The clock holder
     * opens the top-padding resize model, but only when the item is not an ItemInfoProvider.
     * Everything else returns false.
     */
    fun handleLongPress(viewHolder: ItemViewHolder, hsi: ScreenItem): Boolean {
        if (hsi is ItemInfoProvider) {
            val itemInfo = hsi.getItemInfo()
            if (itemInfo is AppInfoItem) {
                val detailsManager = launcher.detailsManager
                detailsManager.open(viewHolder, hsi, itemInfo)
                return true
            }
        } else if (viewHolder is TileAdapter.ClockHolder) {
            val inputHandler = launcher.inputHandler
            inputHandler.open(ResizeTopPaddingModel(launcher))
            return true
        }
        return false
    }

    companion object
}
