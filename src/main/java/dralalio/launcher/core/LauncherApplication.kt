/*
 * Turns on debug-only diagnostics at startup and holds one process-wide AppComponents that is
 * built on first request and released when the application terminates. In a debuggable build,
 * onCreate installs leak detection, registers a tracer and sets strict-mode policies that log each
 * violation and then kill the process. Non-debuggable builds skip all of this.
 */
package dralalio.launcher.core

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build
import android.os.StrictMode
import com.squareup.leakcanary.LeakCanary
import unnamed.Tracer

class LauncherApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // The check reads the debuggable bit of the installed package, so the setup depends on how
        // the running build was packaged.
        if (0 != applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) {
            // LeakCanary runs its heap analysis in a separate process that also creates this
            // Application; returning there keeps that process free of the setup below.
            if (LeakCanary.isInAnalyzerProcess(this))
                return
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.P)
                LeakCanary.install(this)
            Tracer.register(Tracer.Impl())
            // Because of penaltyDeath, any disk write or network call on the main thread crashes
            // the debug app after it is logged.
            StrictMode.setThreadPolicy(
                StrictMode.ThreadPolicy.Builder()
                    .detectDiskWrites()
                    .detectNetwork()
                    .penaltyLog()
                    .penaltyDeath()
                    .build()
            )
            // Leaked SQLite objects or unclosed Closeables also end the process once they are
            // detected.
            StrictMode.setVmPolicy(
                StrictMode.VmPolicy.Builder()
                    .detectLeakedSqlLiteObjects()
                    .detectLeakedClosableObjects()
                    .penaltyLog()
                    .penaltyDeath()
                    .build()
            )
        }
    }

    override fun onTerminate() {
        super.onTerminate()
        components?.releaseComponents()
        components = null
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var components: AppComponents? = null

        private fun getComponents(): AppComponents? {
            return components
        }

        private fun setComponents(value: AppComponents?) {
            components = value
        }

        /**
         * Builds the shared instance from the application context on the first call only. Later
         * calls ignore the context, so a null context is harmless then, but on the first call it
         * throws from the !! operator.
         */
        fun getInstance(context: Context?): AppComponents {
            if (null == getComponents())
                setComponents(
                    AppComponents(
                            context!!.applicationContext
                        )
                )
            return getComponents() as AppComponents
        }
    }
}
