/*
 * Builds the SetupGuidesCompleted analytics event, sending didComplete as the text true or false
 * rather than as a boolean.
 */
package com.ralrevio.fitness.analytics

import com.ralrevio.support.analytics.StdAnalyticsEvent

class StdAnalyticsEvent_SetupGuidesCompleted(didComplete: Boolean) : StdAnalyticsEvent("SetupGuidesCompleted") {

    init {
        putProperty("didComplete", if (didComplete) "true" else "false")
    }
}
