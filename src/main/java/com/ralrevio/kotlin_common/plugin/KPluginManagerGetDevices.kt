/*
 * Lists sensors from the sensor adapter and answers the plugin call with a devices array. Each
 * sensor serialises itself into its own JSON object through a fresh writer.
 */
package com.ralrevio.kotlin_common.plugin

import com.ralrevio.kotlin_common.adapter.sensor.KSensorAdapter
import com.ralrevio.kotlin_common.cloud.json.KJsonObject
import com.ralrevio.kotlin_common.cloud.json.KJsonWriter

internal suspend fun KPluginManager.loadDevices(call: KPluginCall) {
    val sensors = KSensorAdapter.get().getSensors(true)

    val devices = mutableListOf<KJsonObject>()
    for (sensor in sensors) {
        // Each sensor is logged before it is serialised.
        logSensorInfoIfELEMNT(sensor)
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
