/*
 * Contract for a sensor: it writes itself through a KJsonWriter and reports its id, name,
 * connection state and device info. It also hands out optional processors by type, plus its
 * remote-only sensors.
 */
package com.ralrevio.kotlin_common.adapter.sensor

import com.ralrevio.kotlin_common.cloud.json.KJsonWriter
import com.ralrevio.kotlin_common.crux.gen.KCruxSensorConnectionState
import com.ralrevio.kotlin_common.crux.gen.KCruxSensorProcessorType
import com.ralrevio.kotlin_common.crux.gen.KCruxWahooProductType

interface KSensor {
    fun toJson(json: KJsonWriter)
    fun getSensorId() : Int
    val name: String
    /**
     * Unlike KRemoteSensor.getDeviceInfo, this returns a non-null String for every info type.
     */
    fun getDeviceInfo(type: KSensorDeviceInfoType) : String
    fun getSensorConnectionState() : KCruxSensorConnectionState
    fun getWahooProductType() : KCruxWahooProductType?
    fun getProcessor(type: KCruxSensorProcessorType) : KSensorProcessor?
    fun getRemoteOnlySensorsForDeviceRegistration() : List<KRemoteSensor>
}
