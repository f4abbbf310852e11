/*
 * Binds a sensor to a callback, giving a no-argument action that passes that sensor on invocation.
 */
package com.ralrevio.fitness.ui.view

import com.ralrevio.support.stdsensors.StdSensor

/** Passes the discovered sensor to [onSelected]. */
internal class DiscoveredDeviceSelectAction(
    private val onSelected: (StdSensor) -> Unit,
    private val sensor: StdSensor
) : () -> Unit {
    override fun invoke() {
        onSelected(sensor)
    }
}
