/*
 * Builds the SetupGuides analytics event, sending isMFE as a boolean under the key isWebFlow.
 */
package com.ralrevio.fitness.analytics

import com.ralrevio.support.analytics.StdAnalyticsEvent

class StdAnalyticsEvent_SetupGuides(isMFE: Boolean) : StdAnalyticsEvent("SetupGuides") {

    init {
        putProperty("isWebFlow", isMFE)
    }
}
