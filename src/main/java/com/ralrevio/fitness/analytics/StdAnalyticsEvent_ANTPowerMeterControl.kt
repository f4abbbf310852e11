/*
 * Builds the ANTPowerMeterControl analytics event from a sensor's name, type code, mapped product
 * type, hardware revision and an on/off flag.
 */
package com.ralrevio.fitness.analytics

import com.ralrevio.connector.capabilities.DeviceInfo
import com.ralrevio.crux.sensor.CruxWahooProductTypeUtils
import com.ralrevio.support.analytics.StdAnalyticsEvent
import com.ralrevio.support.stdsensors.StdSensor

class StdAnalyticsEvent_ANTPowerMeterControl(sensor: StdSensor, enabled: Boolean) :
    StdAnalyticsEvent("ANTPowerMeterControl") {

    init {
        putProperty("sensorName", sensor.name)
        putProperty("sensorType", sensor.sensorType.code)
        // Falls back to -1 when fromProductType returns null.
        putProperty("wahooProductType", CruxWahooProductTypeUtils.fromProductType(sensor.productType) ?: -1)
        // Uses an empty string when no hardware revision is known.
        putProperty("sensorHardwareVersion", sensor.getDeviceInfo(DeviceInfo.Type.HARDWARE_REVISION) ?: "")
        // Sends the flag as the text true or false, not as a boolean.
        putProperty("on", if (enabled) "true" else "false")
    }
}
