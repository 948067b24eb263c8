/*
 * Receives notification and media-session events from the system and passes them to one
 * process-wide Listener that is set through register. The service stores itself as the static
 * instance when it is constructed. The connected flag, set by the system's connect and disconnect
 * callbacks, gates getInstance and every queued event. Posted and removed notifications are queued
 * on the handler as runnables, and each checks connected again when it runs, so events that arrive
 * after a disconnect are dropped. Media-session changes reach the listener directly, and a null
 * list becomes an empty one.
 */
package dralalio.launcher.notification

import android.content.ComponentName
import android.content.Context
import android.media.session.MediaController
import android.media.session.MediaSessionManager
import android.media.session.MediaSessionManager.OnActiveSessionsChangedListener
import android.os.Handler
import android.service.notification.NotificationListenerService
import android.service.notification.NotificationListenerService.Ranking
import android.service.notification.StatusBarNotification

class NotificationListener : NotificationListenerService(), OnActiveSessionsChangedListener {
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the service, so
     * posted callbacks run there in posting order.
     */
    private val handler: Handler = Handler()
    private var sessionManager: MediaSessionManager? = null
    private var componentName: ComponentName? = null

    override fun onCreate() {
        super.onCreate()
        componentName = ComponentName(packageName, javaClass.name)
        sessionManager = getSystemService(Context.MEDIA_SESSION_SERVICE) as MediaSessionManager
        if (null != sessionManager) {
            val sessionManager = sessionManager!!
            // Reading active sessions needs this component to have notification access. If it
            // throws, the exception is swallowed and no initial session list is delivered.
            try {
                sessionManager.addOnActiveSessionsChangedListener(this, componentName)
                listener?.onMediaSessionChanged(sessionManager.getActiveSessions(componentName))
            } catch (ignored: Exception) {

            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (null == sessionManager) return
        val sessionManager = sessionManager!!
        sessionManager.removeOnActiveSessionsChangedListener(this)
    }

    override fun onActiveSessionsChanged(list: List<MediaController>?) {
        listener?.onMediaSessionChanged(list ?: emptyList())
    }

    override fun onListenerConnected() {
        super.onListenerConnected()
        // The flag is set before posting, so ConnectedRunnable sees true unless a disconnect is
        // handled first.
        connected = true
        handler.post(ConnectedRunnable)
    }

    override fun onListenerDisconnected() {
        super.onListenerDisconnected()
        connected = false
    }

    override fun onNotificationPosted(sbn: StatusBarNotification?) {
        super.onNotificationPosted(sbn)
        if (null == sbn) return
        // Events that arrive while no listener is registered are dropped rather than queued, so a
        // listener registered later never receives them.
        if (null != listener)
            handler.post(PostedRunnable(sbn))
    }

    override fun onNotificationRemoved(sbn: StatusBarNotification?) {
        super.onNotificationRemoved(sbn)
        if (null == sbn) return
        if (null != listener)
            handler.post(RemovedRunnable(sbn))
    }

    fun getRanking(sbn: StatusBarNotification, outRanking: Ranking): Boolean {
        // currentRanking is null until the system supplies one. In that case the method returns
        // false and outRanking is left unfilled.
        return currentRanking?.getRanking(sbn.key, outRanking) ?: false
    }

    interface Listener {
        fun onAttached()
        fun onConnected()
        fun onMediaSessionChanged(list: List<MediaController>)
        fun onNotificationUpdate(sbn: StatusBarNotification, posted: Boolean)
    }

    companion object {
        private var listener: Listener? = null
        private var instance: NotificationListener? = null
        var connected: Boolean = false
            private set

        /**
         * The new listener takes effect at once and onAttached runs synchronously. If a service
         * instance exists, its current media sessions are pushed right away, or an empty list if
         * the lookup fails.
         */
        fun register(listener: Listener) {
            this.listener = listener
            listener.onAttached()
            instance?.run {
                var list = listOf<MediaController>()
                try {
                    sessionManager?.run {
                        list = getActiveSessions(componentName) ?: listOf()
                    }
                } catch (e: Exception) {

                }
                listener.onMediaSessionChanged(list)
            }
        }

        fun hasInstance(): Boolean {
            return null != instance
        }

        fun getInstance(): NotificationListener? {
            // Returns null while disconnected even if a service exists; hasInstance tests for
            // existence alone.
            return if (connected) instance else null
        }

        fun unregister() {
            listener = null
        }
    }

    private class PostedRunnable(private val notification: StatusBarNotification) : Runnable {
        override fun run() {
            if (connected) listener?.onNotificationUpdate(notification, true)
        }
    }

    private class RemovedRunnable(private val notification: StatusBarNotification) : Runnable {
        override fun run() {
            if (connected) listener?.onNotificationUpdate(notification, false)
        }
    }

    private object ConnectedRunnable : Runnable {
        override fun run() {
            if (connected) listener?.onConnected()
        }
    }

    /**
     * The instance is assigned on construction, and nothing in this class clears it, so
     * hasInstance stays true after onDestroy.
     */
    init {
        instance = this
    }
}
