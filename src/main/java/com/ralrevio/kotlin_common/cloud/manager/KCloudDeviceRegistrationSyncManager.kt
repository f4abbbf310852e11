package com.ralrevio.kotlin_common.cloud.manager

import com.ralrevio.kotlin_common.adapter.sensor.KRemoteSensor
import com.ralrevio.kotlin_common.adapter.sensor.KSensor

/**
 * Short "id:name" label used in log lines.
 */
private fun KSensor.log(): String {
    return "KSensor[$sensorId:$name]"
}

private fun KRemoteSensor.log(): String {
    return "KRemoteSensor[$remoteOnlySensorId:$name]"
}
