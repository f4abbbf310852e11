/*
 * Shows a short snackbar of the given type whose text is a string resource formatted with the
 * sensor's display name.
 */
package com.ralrevio.fitness.ui.device_details

import android.content.Context

import androidx.annotation.StringRes
import androidx.compose.material.ScaffoldState
import androidx.compose.material.SnackbarDuration

import com.ralrevio.compose.ui.WFSnackBarType
import com.ralrevio.compose.ui.showSnackbar
import com.ralrevio.support.stdsensors.StdSensor

internal suspend fun showSensorSnackbar(
    scaffoldState: ScaffoldState,
    context: Context,
    @StringRes formattedStringId: Int,
    sensor: StdSensor,
    snackBarType: WFSnackBarType
) {
    // A pattern such as '%s paired' becomes 'Strap paired' for a sensor named Strap.
    scaffoldState.snackbarHostState.showSnackbar(
        String.format(context.getString(formattedStringId), sensor.displayName),
        type = snackBarType,
        duration = SnackbarDuration.Short
    )
}
