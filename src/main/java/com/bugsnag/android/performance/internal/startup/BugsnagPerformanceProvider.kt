/*
 * Hooks performance instrumentation into app startup: onCreate registers ForegroundState for
 * activity lifecycle callbacks and attaches instrumented state to the Application, then notifies
 * the app-start tracker, while loading of the class itself is reported from the companion
 * initializer.
 */
package com.bugsnag.android.performance.internal.startup

import android.app.Application
import com.bugsnag.android.performance.BugsnagPerformance
import com.bugsnag.android.performance.internal.AppStartTracker
import com.bugsnag.android.performance.internal.instrumentation.ForegroundState

class BugsnagPerformanceProvider : AbstractStartupProvider() {
    private val startupTracker: AppStartTracker get() = BugsnagPerformance.instrumentedAppState.startupTracker

    override fun onCreate(): Boolean {
        (context?.applicationContext as? Application)?.apply {
            registerActivityLifecycleCallbacks(ForegroundState)

            BugsnagPerformance.instrumentedAppState.attach(this)
        }

        // Runs even when no Application context is available.
        startupTracker.onApplicationCreate()

        return true
    }

    companion object {
        init {
            BugsnagPerformance.reportApplicationClassLoaded()
        }
    }
}
