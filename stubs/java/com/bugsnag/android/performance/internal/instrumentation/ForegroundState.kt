/* Stand-in for Bugsnag (com.bugsnag), a crash and performance reporting service: it keeps its settings and sends nothing. */
package com.bugsnag.android.performance.internal.instrumentation

import android.app.Activity
import android.app.Application
import android.os.Bundle

/** Would follow the app's activities for performance monitoring: it records nothing. */
object ForegroundState : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
