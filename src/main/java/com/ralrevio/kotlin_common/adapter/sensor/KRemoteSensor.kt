/*
 * Read-only view of a sensor listed by KSensor for device registration, with every value nullable.
 */
package com.ralrevio.kotlin_common.adapter.sensor

import com.ralrevio.kotlin_common.crux.gen.KCruxWahooProductType

interface KRemoteSensor {
    fun getName() : String?
    fun getDeviceInfo(type: KSensorDeviceInfoType) : String?
    fun getWahooProductType() : KCruxWahooProductType?
    val remoteOnlySensorId: Int?
}
