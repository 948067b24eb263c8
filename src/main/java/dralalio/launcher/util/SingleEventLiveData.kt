package dralalio.launcher.util

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import unnamed.Tracer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * LiveData whose values sent through [sendEvent] reach the observer once
 * and are cleared afterwards.
 */
open class SingleEventLiveData<T> : androidx.lifecycle.MutableLiveData<T>() {

    private val pending: AtomicBoolean = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // Each observer gets a wrapper, and all wrappers share one pending flag, so only the first
        // to run consumes the value.
        if (hasActiveObservers()) {
            Tracer.warn("Multiple observers registered but only one will be notified of changes.")
        }

        // Only pending values are passed on, then the value is cleared
        super.observe(owner, Observer<T> { t ->
            if (pending.compareAndSet(true, false)) {
                if (t != null) {
                    observer.onChanged(t)
                }
                // Clearing the value sets it again, but that emission finds the flag false and is
                // ignored.
                setValue(null)
            }
        })
    }

    // SettingsScreen sends its keys through setValue, so a value set there is an event too; the
    // null that clears a delivered event is not.
    override fun setValue(value: T?) {
        if (value != null) pending.set(true)
        super.setValue(value)
    }

    open fun sendEvent(value: T) {
        // The flag is set before the value so the observer sees it as pending when the value is
        // delivered.
        pending.set(true)
        setValue(value)
    }
}
