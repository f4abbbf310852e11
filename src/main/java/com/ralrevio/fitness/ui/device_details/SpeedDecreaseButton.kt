/*
 * Composable icon button that lowers the shared indoorSpeedMps value by one step per click. The
 * step size depends on isMetric, which is read at click time. The result is then clamped to the
 * view model's minimum and maximum speeds.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.State

import com.ralrevio.fitness.viewmodel.WFTickrCalibrationViewModel

internal class SpeedDecreaseButton(
    private val isMetric: State<Boolean>,
    private val indoorSpeedMps: MutableDoubleState
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        IconButton(
            onClick = {
                indoorSpeedMps.doubleValue =
                    (indoorSpeedMps.doubleValue - if (isMetric.value)
                        WFTickrCalibrationViewModel.INDOOR_SPEED_DELTA_METRIC_MPS
                    else
                        WFTickrCalibrationViewModel.INDOOR_SPEED_DELTA_IMPERIAL_MPS).coerceAtLeast(
                        WFTickrCalibrationViewModel.INDOOR_SPEED_MIN_MPS
                    )
                        .coerceAtMost(WFTickrCalibrationViewModel.INDOOR_SPEED_MAX_MPS)
            },
            content = WFTickrCalibrationViewComposables.removeIcon
        )
    }

}
