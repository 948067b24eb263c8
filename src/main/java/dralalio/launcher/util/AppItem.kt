/*
 * Identifies a launchable activity by component name plus an optional user profile, and data class
 * equality and hashing use both. The secondary constructors build it from strings or from a
 * BadgeTarget. getBadgeTarget drops the class name to give a package-and-user key.
 */
package dralalio.launcher.util

import android.content.ComponentName
import android.os.UserHandle

data class AppItem(val componentName: ComponentName, val userHandle: UserHandle?) {
    constructor(packageName: String, className: String, userHandle: UserHandle?)
            : this(ComponentName(packageName, className), userHandle)

    constructor(packageUser: BadgeTarget, className: String)
            : this(ComponentName(packageUser.packageName, className), packageUser.userHandle)

    fun getPackageName(): String = componentName.packageName

    fun getClassName(): String = componentName.className

    fun getBadgeTarget(): BadgeTarget = BadgeTarget(componentName.packageName, userHandle)

    override fun toString(): String =
        "ComponentKey(componentName=$componentName, userHandle=$userHandle)"
}
