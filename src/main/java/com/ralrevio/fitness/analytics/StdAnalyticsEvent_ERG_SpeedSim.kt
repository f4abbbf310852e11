/*
 * Builds an analytics event named ERGSpeedSim, without the underscore in the class name, from
 * sensor details and an on/off flag.
 */
package com.ralrevio.fitness.analytics

import com.ralrevio.connector.capabilities.DeviceInfo
import com.ralrevio.crux.sensor.CruxWahooProductTypeUtils
import com.ralrevio.support.analytics.StdAnalyticsEvent
import com.ralrevio.support.stdsensors.StdSensor

class StdAnalyticsEvent_ERG_SpeedSim(sensor: StdSensor, enabled: Boolean) :
    StdAnalyticsEvent("ERGSpeedSim") {

    init {
        putProperty("sensorName", sensor.name)
        putProperty("sensorType", sensor.sensorType.code)
        // Sends -1 when the product type maps to nothing.
        putProperty("wahooProductType", CruxWahooProductTypeUtils.fromProductType(sensor.productType) ?: -1)
        // Sends an empty string when the hardware revision is unavailable.
        putProperty("sensorHardwareVersion", sensor.getDeviceInfo(DeviceInfo.Type.HARDWARE_REVISION) ?: "")
        // Sends the text true or false here, not a boolean.
        putProperty("on", if (enabled) "true" else "false")
    }
}
