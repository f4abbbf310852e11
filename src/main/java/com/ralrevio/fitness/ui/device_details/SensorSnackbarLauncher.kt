/*
 * Turns showSensorSnackbar into a plain callback: scope, scaffold, context and sensor are fixed at
 * construction, and each call passes the type and string resource id.
 */
package com.ralrevio.fitness.ui.device_details

import android.content.Context

import androidx.compose.material.ScaffoldState

import com.ralrevio.compose.ui.WFSnackBarType
import com.ralrevio.support.stdsensors.StdSensor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SensorSnackbarLauncher(
    private val scope: CoroutineScope,
    private val scaffoldState: ScaffoldState,
    private val context: Context,
    private val sensor: StdSensor
): (WFSnackBarType, Int) -> Unit {
    override operator fun invoke(snackBarType: WFSnackBarType, formattedStringId: Int) {
        // Launching a coroutine lets invoke return at once without suspending.
        scope.launch {
            showSensorSnackbar(scaffoldState, context, formattedStringId, sensor, snackBarType)
        }
    }
}
