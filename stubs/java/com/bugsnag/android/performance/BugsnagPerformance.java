/* Stand-in for Bugsnag (com.bugsnag), a crash and performance reporting service: it keeps its settings and sends nothing. */
package com.bugsnag.android.performance;

import com.bugsnag.android.performance.internal.InstrumentedAppState;

/** Performance monitoring: it measures nothing. */
public final class BugsnagPerformance {

    public static final InstrumentedAppState instrumentedAppState = new InstrumentedAppState();

    private static PerformanceConfiguration configuration;

    public static void start(PerformanceConfiguration config) {
        configuration = config;
    }

    public static void reportApplicationClassLoaded() {
    }
}
