/*
 * Subclass that create picks on API 25 to 27. It only extends UserRegistryApi24.
 */
package unnamed

import android.annotation.TargetApi
import android.content.Context
import android.os.Build

@TargetApi(Build.VERSION_CODES.N_MR1)
open class UserRegistryApi25 constructor(context: Context) : UserRegistryApi24(context)
