/*
 * Selects which identifying string getDeviceInfo returns for a sensor.
 */
package com.ralrevio.kotlin_common.adapter.sensor

enum class KSensorDeviceInfoType {
    FIRMWARE_REVISION,
    HARDWARE_VERSION,
    SOFTWARE_REVISION,
    SERIAL_NUMBER;
}
