package unnamed

import android.annotation.TargetApi
import android.content.Context
import android.os.Build

/**
 * Selected by UserRegistry.create on API 28 and later; adds no behavior here.
 */
@TargetApi(Build.VERSION_CODES.P)
open class UserRegistryApi28 constructor(context: Context) : UserRegistryApi25(context)
