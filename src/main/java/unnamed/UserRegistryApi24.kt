/*
 * UserRegistry subclass that create picks on API 24, adding no behavior of its own.
 */
package unnamed

import android.annotation.TargetApi
import android.content.Context
import android.os.Build

@TargetApi(Build.VERSION_CODES.N)
open class UserRegistryApi24 constructor(context: Context) : UserRegistry(context)
