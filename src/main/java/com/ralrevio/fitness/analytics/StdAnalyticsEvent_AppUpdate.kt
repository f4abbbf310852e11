package com.ralrevio.fitness.analytics

import com.ralrevio.support.analytics.StdAnalyticsEvent

/**
 * Sent once when the stored app version differs from the running one, with both versions.
 */
class StdAnalyticsEvent_AppUpdate(oldVersion: String?, newVersion: String) :
    StdAnalyticsEvent("AppUpdate") {

    init {
        putProperty("oldVersion", oldVersion ?: "")
        putProperty("newVersion", newVersion)
    }
}
