package unnamed

import androidx.lifecycle.MutableLiveData
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.util.IntLiveData

/**
 * Routes menu actions to a HomeActivity through two channels: a single int event and a queue of
 * pending actions.
 */
class HomeController {

    private val menuAction: IntLiveData = IntLiveData()
    private val pendingMenuActions: MutableLiveData<MutableList<Int>> = MutableLiveData()

    val overlayVisible: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    val searchActive: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    val toolbarVisible: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    val filterVisible: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    // Remote config: settings as a section of the alphabet bar, and drawn as a gear.
    val settings: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    val gearSettings: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    // True while an icon picker shows its grid instead of the list.
    val pickingIconLive: MutableLiveData<Boolean> = MutableLiveData<Boolean>()

    init {
        searchActive.value = false
        // Starts as an empty list so queueMenuAction always has a list to append to.
        pendingMenuActions.value = ArrayList(2)
    }

    fun attach(activity: HomeActivity) {
        menuAction.observe(activity, HomeIntObserver(activity))
        pendingMenuActions.observe(activity, HomeListObserver(activity))
    }

    fun sendMenuAction(action: Int) {
        menuAction.setIntValue(action)
    }

    /**
     * Appends then re-sets the same list instance; the observer drains and clears it after
     * handling.
     */
    fun queueMenuAction(action: Int) {
        pendingMenuActions.value?.add(action)
        // re-set the same list so that observers get notified
        pendingMenuActions.setValue(pendingMenuActions.value)
    }

    fun setSearching(searchActive: Boolean) {
        this.searchActive.value = searchActive
    }

    fun setOverlayVisible(visible: Boolean) {
        overlayVisible.value = visible
    }

    /**
     * Queues action 27 (recreate) for the activity's handleMenuAction.
     */
    fun refresh() {
        queueMenuAction(27)
    }

    fun reset() {
        queueMenuAction(-1)
    }

    fun setPickingIcon(picking: Boolean) {
        pickingIconLive.value = picking
    }

    /**
     * Treats an unset value as false.
     */
    fun isSearchActive(): Boolean {
        return searchActive.value ?: false
    }
}
