/*
 * Wraps a remote-sensor click handler as a no-argument function; each invoke passes
 * climb.remoteSensor to that handler.
 */
package com.ralrevio.fitness.ui.view

import com.ralrevio.fitness.viewmodel.data.sensor.WFRemoteSensorViewModelData
import com.ralrevio.support.stdprocessors.StdRemoteSensor

internal class RemoteSensorContentLambda(
    private val onRemoteSensorClick: (StdRemoteSensor) -> Unit,
    private val climb: WFRemoteSensorViewModelData
) : Function0<Unit> {
    override fun invoke(): Unit = onRemoteSensorClick(climb.remoteSensor)

}
