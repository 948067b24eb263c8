package dralalio.launcher.util

import android.os.UserHandle
import android.service.notification.StatusBarNotification

/**
 * A package for one user profile: what a badge or notification preview belongs to. Equal package
 * and user give equal keys, so one package under a work profile is a key of its own.
 */
data class BadgeTarget(val packageName: String, val userHandle: UserHandle?) {
    /**
     * Takes the notification's posting package and user, so one app posting under two profiles
     * gives two keys.
     */
    constructor(notification: StatusBarNotification) : this(notification.packageName, notification.user)
}
