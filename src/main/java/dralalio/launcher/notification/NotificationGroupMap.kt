/*
 * Groups launcher notifications into one BadgeInfo per BadgeTarget. count keeps a running total:
 * each add raises it, and each removal that the BadgeInfo accepts lowers it.
 */
package dralalio.launcher.notification

import dralalio.launcher.util.BadgeTarget
import java.util.HashMap

class NotificationGroupMap(
    private var listener: BadgeInfo.Listener
) : HashMap<BadgeTarget, BadgeInfo>() {
    var count = 0
        private set

    fun addNotification(launcherNotification: LauncherNotification) {
        put(launcherNotification.packageUser, launcherNotification)
    }

    fun removeNotification(launcherNotification: LauncherNotification) {
        remove(launcherNotification.packageUser, launcherNotification)
    }

    private fun put(key: BadgeTarget, value: LauncherNotification) {
        val notification = get(key)
        if (null != notification) notification.addNotification(value)
        else put(key, BadgeInfo(value, key, listener))
        // count goes up on every add, whether the notification started a new BadgeInfo or joined
        // an existing one.
        count++
    }

    private fun remove(key: BadgeTarget, value: LauncherNotification) {
        get(key)?.let { notification ->
            if (notification.removeNotification(value)) {
                // An entry is dropped as soon as its last notification goes, so no key is left
                // mapped to an empty BadgeInfo.
                if (notification.isEmpty)
                    remove(key)
                count--
            }
        }
    }

    override fun clear() {
        // Each BadgeInfo is cleared before the map itself is emptied, so the grouped objects are
        // reset as well.
        keys.forEach { key -> get(key)?.clear() }
        count = 0
        super.clear()
    }
}
