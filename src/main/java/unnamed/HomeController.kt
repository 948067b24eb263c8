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

    init {
        searchActive.value = false
        // Starts as an empty list so addPendingItem always has a list to append to.
        pendingItemIds.value = ArrayList(2)
    }

    fun observe(activity: HomeActivity) {
        helper.observe(activity, HomeIntObserver(activity))
        pendingItemIds.observe(activity, HomeListObserver(activity))
    }

    fun postEvent(itemId: Int) {
        helper.intValue = itemId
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

    fun setSearchActive(searchActive: Boolean) {
        this.searchActive.value = searchActive
    }

    fun setOverlayVisible(visible: Boolean) {
        overlayVisible.value = visible
    }

    /**
     * Queues action 27 for the activity's handleMenuAction.
     */
    fun openSearch() {
        addPendingItem(27)
    }

    fun closeSearch() {
        addPendingItem(-1)
    }

    /**
     * Treats an unset value as false.
     */
    fun isSearchActive(): Boolean {
        return searchActive.value ?: false
    }
}
