/*
 * Sensor listener that overrides the capability-detected and FWU status callbacks to do nothing,
 * so those events are ignored.
 */
package com.ralrevio.compose.viewModel

import com.ralrevio.connector.capabilities.Capability
import com.ralrevio.support.stdsensors.StdSensor

/**
 * Listener for sensor events.
 */
class WFSensorActionPopupsViewModelStdSensorListener : StdSensor.Listener() {
    override fun onCapabilityDetected(sensorId: Int, capabilityType: Capability.CapabilityType) = Unit
    override fun onFwuStatusChanged(sensorId: Int) = Unit
}
