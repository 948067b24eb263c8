/*
 * Keys an activity by component name and a numeric user id instead of a UserHandle.
 * toShortcutEntry keeps only the package and the id.
 */
package dralalio.launcher.util

import android.content.ComponentName

data class ProfileAppItem(val componentName: ComponentName, val userId: Long) {
    constructor(packageName: String, className: String, userId: Long)
            : this(ComponentName(packageName, className), userId)

    fun toShortcutEntry(): ShortcutEntry = ShortcutEntry(componentName.packageName, userId)

    override fun toString(): String =
        "ComponentKey(componentName=$componentName, userHandle=$userId)"
}
