/*
 * The event name comes from the capability, so X becomes XSensorChanged. A null sensor is recorded
 * as none, and the capability is also sent as a property.
 */
package com.ralrevio.fitness.analytics

import com.ralrevio.support.analytics.StdAnalyticsEvent
import com.ralrevio.support.stdsensors.StdSensor

class StdAnalyticsEvent_PreferredSensorChanged(sensor: StdSensor?, capability: String) :
    StdAnalyticsEvent("${capability}SensorChanged") {

    init {
        putProperty("sensor", sensor?.name ?: "none")
        putProperty("capability", capability)
    }
}
