/*
 * Binds one firmware version to a callback as a no-argument function object, so each invoke passes
 * that same stored version to the callback.
 */
package com.ralrevio.fitness.ui.device_details

import com.ralrevio.cruxjni.crux.sensor.processors.fwu.CruxSensorFirmwareVersion

internal class FirmwareVersionClickAction(
        private val onFirmwareVersionClicked: (firmwareVersion: CruxSensorFirmwareVersion) -> Unit,
        private val firmwareVersion: CruxSensorFirmwareVersion,
) : () -> Unit {
    override fun invoke() {
        onFirmwareVersionClicked(firmwareVersion)
    }
}
