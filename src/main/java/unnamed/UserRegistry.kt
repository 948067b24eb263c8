/*
 * Keeps the device's user profiles with their serial numbers for lookup in both directions, and
 * checks whether a package is enabled. The process's own user and serial are read once at
 * construction and are answered without locking. Other profiles come from a snapshot that
 * refreshUsers rebuilds, and reads and rebuilds lock on the instance so that a lookup never sees
 * half-filled maps. create picks a subclass by API level.
 */
package unnamed

import android.content.Context
import android.content.pm.PackageManager
import android.os.Process
import android.os.UserHandle
import android.os.UserManager
import android.util.ArrayMap
import android.util.LongSparseArray
import dralalio.launcher.util.LauncherUtils

open class UserRegistry(private val context: Context) {
    private val userManager: UserManager
    private val packageManager: PackageManager

    val myUserHandle: UserHandle
    val mySerialNumber: Long
    /**
     * refreshUsers replaces these with new objects instead of clearing them, and they are only
     * read under the instance lock.
     */
    private lateinit var userToSerialMap: ArrayMap<UserHandle, Long>
    private lateinit var users: LongSparseArray<UserHandle>

    val userHandles: List<UserHandle>
        get() = synchronized(this) {
            // Returns a copy of the keys, so callers can iterate over it without holding the lock.
            ArrayList(userToSerialMap.keys)
        }

    init {
        this.userManager = context
                .getSystemService(Context.USER_SERVICE) as UserManager
        this.packageManager = context.packageManager
        this.myUserHandle = Process.myUserHandle()
        this.mySerialNumber = userManager.getSerialNumberForUser(myUserHandle)
        // refreshUsers runs from the constructor, so both lateinit maps are set before any
        // accessor can reach them.
        refreshUsers()
    }

    fun isMyUser(handle: UserHandle?): Boolean {
        return handle == myUserHandle
    }

    /**
     * Returns the serial number for the user, or -1 if the user is unknown.
     */
    fun getSerialNumber(handle: UserHandle?): Long {
        if (isMyUser(handle)) {
            return mySerialNumber
        }
        // Null, unknown handles, and profiles added since the last refreshUsers all give -1.
        if (handle == null) {
            return -1L
        }
        synchronized(this) {
            val serial = userToSerialMap[handle]
            return serial ?: -1L
        }
    }

    /**
     * Returns the user represented by the serial number, or `null` if the user is unknown
     */
    fun getUserForSerial(serial: Long): UserHandle? {
        if (serial == mySerialNumber) {
            return myUserHandle
        }
        synchronized(this) {
            // Gives null for serials that are not in the last snapshot.
            return users.get(serial)
        }
    }

    /**
     * Whether the package is installed and enabled, e.g. before asking it to create a shortcut.
     */
    fun isEnabled(packageName: String): Boolean {
        return try {
            // A missing package reports false instead of throwing.
            packageManager.getApplicationInfo(packageName, 0).enabled
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    fun refreshUsers() {
        synchronized(this) {
            users = LongSparseArray()
            userToSerialMap = ArrayMap()
            val profiles = userManager.userProfiles
            // When the system returns no profile list, both maps stay empty, and only the own user
            // still resolves.
            if (profiles != null) {
                for (user in profiles) {
                    val serial = userManager.getSerialNumberForUser(user)
                    users.put(serial, user)
                    userToSerialMap.put(user, serial)
                }
            }
        }
    }

    companion object {
        fun create(context: Context): UserRegistry {
            // The checks go from the newest API down, so a device on API 28 gets UserRegistryApi28
            // even though the 25 and 24 checks would also pass.
            if (LauncherUtils.isApi28OrLater) {
                return UserRegistryApi28(context)
            } else if (LauncherUtils.isApi25OrLater) {
                return UserRegistryApi25(context)
            } else if (LauncherUtils.isApi24OrLater) {
                return UserRegistryApi24(context)
            } else {
                return UserRegistry(context)
            }
        }
    }
}
