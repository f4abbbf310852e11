package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.State
import com.ralrevio.connector.HardwareConnectorEnums

// Small state readers that unwrap Compose State values for the configure screen's
// Powrlink, power smoothing, speed simulation, total odometer and wheel circumference sections.
internal fun powrlinkEnabled(state: State<Boolean?>): Boolean? = state.value

/**
 * Reading value inside a composable subscribes that scope to recomposition whenever this state
 * changes.
 */
private fun powrlinkValue(state: State<Double>): Double = state.value

internal fun powrlinkName(state: State<String?>): String? = state.value

/**
 * The state holds a non-null value, but the return type is nullable, so callers must handle a null
 * this reader does not produce.
 */
private fun powerSmoothingConnection(state: State<HardwareConnectorEnums.SensorConnectionState>): HardwareConnectorEnums.SensorConnectionState? = state.value

internal fun powerSmoothingEnabled(state: State<Boolean?>): Boolean? = state.value

private fun speedSimConnection(state: State<HardwareConnectorEnums.SensorConnectionState>): HardwareConnectorEnums.SensorConnectionState? = state.value

internal fun speedSimEnabled(state: State<Boolean?>): Boolean? = state.value

private fun totalOdometerConnection(state: State<HardwareConnectorEnums.SensorConnectionState>): HardwareConnectorEnums.SensorConnectionState? = state.value

/**
 * Returns Any?, so callers must check or cast the type before using it as a number.
 */
private fun totalOdometerValue(state: State<Any?>): Any? = state.value

private fun wheelCircumferenceConnection(state: State<HardwareConnectorEnums.SensorConnectionState>): HardwareConnectorEnums.SensorConnectionState? = state.value

private fun wheelCircumferenceFlag(state: State<Boolean>): Boolean = state.value

internal fun wheelCircumferenceValue(state: State<Double?>): Double? = state.value
