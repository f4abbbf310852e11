/*
 * Works like the device list but over discovered sensors and without the per-sensor logging: each
 * sensor writes itself into one JSON object, and all of them are returned under devices.
 */
package com.ralrevio.kotlin_common.plugin

import com.ralrevio.kotlin_common.adapter.sensor.KSensorAdapter
import com.ralrevio.kotlin_common.cloud.json.KJsonObject
import com.ralrevio.kotlin_common.cloud.json.KJsonWriter

internal suspend fun KPluginManager.loadDiscoveredDevices(call: KPluginCall) {
    val sensors = KSensorAdapter.get().getDiscoveredSensors()

    val devices = mutableListOf<KJsonObject>()
    for (sensor in sensors) {
        val sensorWriter = KJsonWriter()
        sensorWriter.beginObject(null)
        sensor.toJson(sensorWriter)
        sensorWriter.endObject()
        devices.add(sensorWriter.json)
    }

    val jJson = KJsonObject()
    jJson.setJsonArray("devices", devices)
    call.resolve(jJson.toString())
}
