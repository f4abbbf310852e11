/*
 * A private callable that takes the view model and a sensor, ignores both and has no effect.
 */
package com.ralrevio.fitness.viewmodel

import com.ralrevio.support.stdsensors.StdSensor

private object SensorEventNoOp : (WFUniversalLinkHandlerViewModel, StdSensor) -> Unit {
    override fun invoke(model: WFUniversalLinkHandlerViewModel, sensor: StdSensor) { /*no op*/ }
}
