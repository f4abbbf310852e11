/* Stand-in for Bugsnag (com.bugsnag), a crash and performance reporting service: it keeps its settings and sends nothing. */
package com.bugsnag.android.performance.internal;

/** Times the app start: nothing is timed here. */
public class AppStartTracker {

    public void onApplicationCreate() {
    }
}
