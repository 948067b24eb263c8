/*
 * Sends usage events to Firebase Analytics and switches analytics, performance and crash reporting
 * on or off from one boolean preference. The constructor reads that preference and starts
 * Crashlytics only when it is already on. persistAnalyticsEnabled writes the preference and then
 * applies it to the Firebase collectors, so the stored choice and the live collectors change
 * together. The class is its own coroutine scope on the main dispatcher, and only the Fabric setup
 * is moved to a background dispatcher. Most log methods send one named event, while item opens and
 * app opens are filtered first.
 */
package unnamed

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import dralalio.launcher.core.AppComponents
import dralalio.launcher.util.AppDispatchers
import dralalio.launcher.util.SettingsDialogs
import com.crashlytics.android.Crashlytics
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.perf.FirebasePerformance
import io.fabric.sdk.android.Fabric
import java.util.Arrays
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AnalyticsLogger(private val launcher: AppComponents) : CoroutineScope {
    private val analytics: FirebaseAnalytics
    /**
     * Set before the launch, so later calls skip it. Nothing resets it, so turning analytics on
     * again never starts Fabric a second time.
     */
    private var crashlyticsInitialized = false
    /**
     * Wall-clock milliseconds up to which logAppOpen drops events. The starting value of 0 lets
     * the first call through.
     */
    private var nextOpenActionTime: Long = 0

    init {
        // An unset preference counts as off here, so Crashlytics starts only after analytics was
        // stored as enabled.
        if (launcher.preferences.getBoolean("dralalio.launcher.key.ANALYTICS", false)) {
            initCrashlyticsAsync()
        }
        analytics = FirebaseAnalytics.getInstance(launcher.context)
    }

    fun logWeatherRefreshed(weather: Weather) {
        val b = Bundle()
        // Arrays.toString turns the conditions array into one bracketed, comma-separated string.
        b.putString("weather_conditions", Arrays.toString(weather.conditions()))
        analytics.logEvent("weather_refreshed", b)
    }

    private fun initCrashlyticsAsync() {
        if (!crashlyticsInitialized) {
            crashlyticsInitialized = true
            // The coroutine starts on Main, the scope's context, and withContext moves only
            // Fabric.with off the main thread.
            launch {
                withContext(AppDispatchers.background()) {
                    Fabric.with(launcher.context, Crashlytics())
                }
            }
        }
    }

    /**
     * When the choice changes, analytics_disabled is logged before collection is switched off and
     * analytics_enabled after it is switched on, so each event is logged while collection is on.
     * An unchanged enabled choice logs analytics_keep_enabled, and an unchanged disabled choice
     * logs nothing.
     */
    fun setAnalyticsEnabled(enabled: Boolean) {
        if (launcher.preferences.getBoolean("dralalio.launcher.key.ANALYTICS", false) != enabled) {
            if (!enabled)
                logEvent("analytics_disabled")
            persistAnalyticsEnabled(enabled)
            if (enabled)
                logEvent("analytics_enabled")
        } else if (enabled) {
            logEvent("analytics_keep_enabled")
        }
    }

    fun persistAnalyticsEnabled(enabled: Boolean) {
        // apply() writes the preference asynchronously, and the collectors are switched right
        // after without waiting for the write.
        launcher.preferences.edit().putBoolean("dralalio.launcher.key.ANALYTICS", enabled).apply()
        applyAnalyticsState(enabled)
    }

    fun trackActivity(activity: Activity) {
        SettingsDialogs.showAnalyticsDialog(this, activity,
                launcher.preferences.getBoolean("dralalio.launcher.key.ANALYTICS", true)
        )

    }

    /**
     * Analytics and Performance collection are switched both ways. Crashlytics is only ever
     * started here, when enabling.
     */
    private fun applyAnalyticsState(enabled: Boolean) {
        analytics.setAnalyticsCollectionEnabled(enabled)
        val firebasePerformance = FirebasePerformance.getInstance()
        firebasePerformance.setPerformanceCollectionEnabled(enabled)
        if (enabled) {
            initCrashlyticsAsync()
        }
    }

    fun logItemOpened(itemInfo: ItemInfo, item: ScreenItem?) {
        logItemOpenAt(itemInfo, CategoryNames.getCategoryName(launcher, item))
    }

    private fun logItemOpenAt(itemInfo: ItemInfo, location: String) {
        val data = launcher.cacheManager
        // When the cache manager reports an open action, an open_action_item event with the item's
        // data type is sent first. It is sent even when open_item below is skipped.
        val actionOpen = data.isActionOpen()
        if (actionOpen) {
            val itemBundle = Bundle()
            itemBundle.putInt("info_type", itemInfo.data.type)
            analytics.logEvent(KEY_ACTION_ITEM, itemBundle)
        }
        val b = Bundle()
        (itemInfo as? AppInfoItem)?.let {
            // An app item whose shouldRefresh() is false ends the method here, so neither
            // open_item nor the usage record is logged for it. Other item types always go on.
            if (!it.shouldRefresh()) {
                return
            }
        }
        b.putString("location", location)
        analytics.logEvent("open_item", b)

        (itemInfo as? AppInfoItem)?.let {
            // Only app items record usage, and only after open_item has been logged.
            RecordUsageTask().execute(RecordUsageTask.RecordUsageParams(launcher, itemInfo))
        }
    }

    fun logSearch(searchTerm: String) {
        // Empty terms are dropped, and the term is sent under the standard search parameter.
        if (!TextUtils.isEmpty(searchTerm)) {
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, searchTerm)
            analytics.logEvent(FirebaseAnalytics.Event.SEARCH, bundle)
        }
    }

    fun logQuickReplySent(quickReplyText: String) {
        if (!TextUtils.isEmpty(quickReplyText)) {
            val bundle = Bundle()
            analytics.logEvent("quick_reply_sent", bundle)
        }
    }

    fun logFavoriteAdded(count: Int) {
        val b = Bundle()
        b.putInt(FirebaseAnalytics.Param.VALUE, count)
        analytics.logEvent("added_to_favorites", b)
    }

    fun logEvent(event: String) {
        analytics.logEvent(event, Bundle())
    }

    fun logNotifDialogResponse(positive: Boolean) {
        val event: String
        if (positive) {
            event = "notif_dialog_positive"
        } else {
            event = "notif_dialog_negative"
        }
        analytics.logEvent(event, Bundle())
    }

    fun logNotifDialogNeutral() {
        analytics.logEvent("notif_dialog_neutral", Bundle())
    }

    fun logDetailAction(detailAction: Int) {
        // Codes that DetailEventNames does not know give null and are not logged.
        val event = DetailEventNames.getEventName(detailAction)
        if (event != null) {
            analytics.logEvent(event, Bundle())
        }

    }

    fun logAppOpen() {
        // Throttle: the first call after start logs because now > 0, and it sets the next allowed
        // time 180000 ms ahead. A call 100000 ms later is dropped, and one 180001 ms later is
        // logged. A call at exactly 180000 ms is dropped because the test is strictly greater.
        val now = System.currentTimeMillis()

        // logged at most once per interval
        if (now > nextOpenActionTime) {
            nextOpenActionTime = now + minActionIntervalMs

            analytics.logEvent(KEY_ACTION, Bundle())
        }
    }

    fun reset() {

    }

    override val coroutineContext: CoroutineContext
        get() = kotlinx.coroutines.Dispatchers.Main

    companion object {
        private val KEY_ACTION_ITEM = "open_action_item"
        private val KEY_ACTION = "open_action"

        /**
         * 3 × 60 × 1000 = 180000 ms is the window for logAppOpen. It is shared by all instances,
         * while each instance keeps its own nextOpenActionTime.
         */
        private var minActionIntervalMs = (3 * 60 * 1000).toLong()
    }
}
