/* Stand-in for Bugsnag (com.bugsnag), a crash and performance reporting service: it keeps its settings and sends nothing. */
package com.bugsnag.android.performance.internal;

import android.app.Application;

/** The app state that performance monitoring follows. */
public class InstrumentedAppState {

    private final AppStartTracker startupTracker = new AppStartTracker();

    public AppStartTracker getStartupTracker() {
        return startupTracker;
    }

    public void attach(Application application) {
    }
}
