/*
 * Opens the manual zero calibration screen for the view model's sensor when invoked, so an
 * instance can be used directly as a button's click handler.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.activity.ComponentActivity

import com.ralrevio.fitness.ui.activity.WFManualZeroCalibrationActivity
import com.ralrevio.fitness.viewmodel.WFSensorViewModel

internal class PowrlinkCalibrateAction(
    private val activity: ComponentActivity,
    private val viewModel: WFSensorViewModel,
) : () -> Unit {

    override fun invoke() {
        WFManualZeroCalibrationActivity.launch(activity, viewModel.sensor)
    }
}
