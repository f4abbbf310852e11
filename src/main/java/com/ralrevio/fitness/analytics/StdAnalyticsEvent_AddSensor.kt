/*
 * Builds the AddSensor analytics event from the sensor's name, its type code and its product type.
 */
package com.ralrevio.fitness.analytics

import com.ralrevio.crux.sensor.CruxWahooProductTypeUtils
import com.ralrevio.support.analytics.StdAnalyticsEvent
import com.ralrevio.support.stdsensors.StdSensor

class StdAnalyticsEvent_AddSensor(sensor: StdSensor) : StdAnalyticsEvent("AddSensor") {

    init {
        putProperty("sensorName", sensor.name)
        putProperty("sensorType", sensor.sensorType.code)
        // Falls back to -1 when there is no mapping for the product type.
        putProperty("wahooProductType", CruxWahooProductTypeUtils.fromProductType(sensor.productType) ?: -1)
        // Sends the raw product type code next to the mapped value.
        putProperty("productType", sensor.productType.code)
    }
}
