/*
 * Builds a "WiFiSetup" analytics event from a sensor, recording its name, sensor type code, mapped
 * product type, hardware revision and whether this was a new setup, all read once at construction.
 */
package com.ralrevio.fitness.analytics

import com.ralrevio.connector.capabilities.DeviceInfo
import com.ralrevio.crux.sensor.CruxWahooProductTypeUtils
import com.ralrevio.support.analytics.StdAnalyticsEvent
import com.ralrevio.support.stdsensors.StdSensor

class StdAnalyticsEvent_WiFiSetup(sensor: StdSensor, isNewSetup: Boolean) : StdAnalyticsEvent("WiFiSetup") {
    private val SENSOR_NAME = "sensorName"
    private val SENSOR_TYPE = "sensorType"
    private val SENSOR_HARDWARE_VERSION = "sensorHardwareVersion"
    private val PRD_TYPE = "wahooProductType"
    private val IS_NEW_SETUP = "isNewSetup"

    init {
        putProperty(SENSOR_NAME,sensor.name)
        putProperty(SENSOR_TYPE,sensor.sensorType.code)
        // A product type that CruxWahooProductTypeUtils cannot map yields null and is sent as -1.
        putProperty(PRD_TYPE, CruxWahooProductTypeUtils.fromProductType(sensor.getProductType()) ?: -1)
        putProperty(SENSOR_HARDWARE_VERSION,sensor.getDeviceInfo(DeviceInfo.Type.HARDWARE_REVISION) ?: "")
        // Sent as the string "true" or "false", not as a boolean.
        putProperty(IS_NEW_SETUP,if (isNewSetup) "true" else "false")
    }
}
