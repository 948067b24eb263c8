package dralalio.launcher.util

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers

/**
 * Coroutine contexts for work that must stay off the main thread.
 */
object AppDispatchers {
    /** Disk and service set-up work (icon loads, SDK start-up) runs on the shared IO pool. */
    fun background(): CoroutineContext = Dispatchers.IO
}
