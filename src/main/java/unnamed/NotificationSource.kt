/*
 * Supplies a LauncherNotification to whatever displays or tracks notifications.
 */
package unnamed

import dralalio.launcher.notification.LauncherNotification

interface NotificationSource {
    fun getNotification(): LauncherNotification
}
