/* Stand-in for Bugsnag (com.bugsnag), a crash and performance reporting service: it keeps its settings and sends nothing. */
package com.bugsnag.android.performance;

import android.content.Context;

/** The settings performance monitoring starts with. */
public class PerformanceConfiguration {

    public static PerformanceConfiguration load(Context context) {
        return new PerformanceConfiguration();
    }
}
