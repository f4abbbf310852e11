/*
 * Base view-model data binding a sensor to an optional refresh callback, defaulting to no-op.
 */
package com.ralrevio.fitness.viewmodel.data.sensor

import com.ralrevio.fitness.viewmodel.data.WFViewModelData
import com.ralrevio.support.stdsensors.StdSensor

open class WFSensorViewModelData(val sensor: StdSensor, val onRefreshTriggered: () -> Unit = {}): WFViewModelData()
