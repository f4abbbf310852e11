/*
 * Carries the sensor for a KICKR Move action popup.
 */
package com.ralrevio.compose.viewModel

import com.ralrevio.support.stdsensors.StdSensor

data class WFSensorActionPopopKickrMoveGradientData(
    val sensor: StdSensor,
)
