/*
 * Builds the NumberOfSensorsPaired analytics event, which carries the paired sensor count as an
 * integer property.
 */
package com.ralrevio.fitness.analytics

import com.ralrevio.support.analytics.StdAnalyticsEvent

class StdAnalyticsEvent_NumberOfSensorsPaired(numberOfSensorsPaired: Int) :
    StdAnalyticsEvent("NumberOfSensorsPaired") {

    init {
        putProperty("numberOfSensorsPaired", numberOfSensorsPaired)
    }
}
