package unnamed

import androidx.lifecycle.MutableLiveData
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.util.IntLiveData

/**
 * Routes menu actions to a HomeActivity through two channels: a single int event and a queue of
 * pending item ids.
 */
class HomeController {

    private val helper: IntLiveData = IntLiveData()
    private val pendingItemIds: MutableLiveData<MutableList<Int>> = MutableLiveData()

    val overlayVisible: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    val searchActive: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    val toolbarVisible: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    val filterVisible: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    // Remote config: settings as a section of the alphabet bar, and drawn as a gear.
    val settings: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    val gearSettings: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    // True while an icon picker shows its grid instead of the list.
    val recyclerStateLive: MutableLiveData<Boolean> = MutableLiveData<Boolean>()

    init {
        searchActive.value = false
        // Starts as an empty list so addPendingItem always has a list to append to.
        pendingItemIds.value = ArrayList(2)
    }

    fun attach(activity: HomeActivity) {
        helper.observe(activity, HomeIntObserver(activity))
        pendingItemIds.observe(activity, HomeListObserver(activity))
    }

    fun setState(itemId: Int) {
        helper.setIntValue(itemId)
    }

    /**
     * Appends then re-sets the same list instance; the observer drains and clears it after
     * handling.
     */
    fun addPendingItem(itemId: Int) {
        pendingItemIds.value?.add(itemId)
        // re-set the same list so that observers get notified
        pendingItemIds.setValue(pendingItemIds.value)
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
        addPendingItem(27)
    }

    fun reset() {
        addPendingItem(-1)
    }

    fun setPickingIcon(picking: Boolean) {
        recyclerStateLive.value = picking
    }

    /**
     * Treats an unset value as false.
     */
    fun isSearchActive(): Boolean {
        return searchActive.value ?: false
    }
}
