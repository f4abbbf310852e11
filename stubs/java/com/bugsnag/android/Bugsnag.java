/* Stand-in for Bugsnag (com.bugsnag), a crash and performance reporting service: it keeps its settings and sends nothing. */
package com.bugsnag.android;

import android.content.Context;
import android.util.Log;

/** The client: it keeps its configuration; a notified error is only logged here. */
public final class Bugsnag {

    private static Configuration configuration;

    public static void start(Context context, Configuration config) {
        configuration = config;
    }

    public static void notify(Throwable throwable) {
        if (configuration != null) {
            Log.w("Bugsnag", "notify", throwable);
        }
    }
}
