/*
 * Opens the calibration screen for the view model's sensor when invoked, so an instance can be
 * passed straight to a button's onClick.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.activity.ComponentActivity

import com.ralrevio.fitness.ui.activity.WFTickrCalibrationActivity
import com.ralrevio.fitness.viewmodel.WFSensorViewModel

internal class TickrCalibrateAction(
    private val activity: ComponentActivity,
    private val viewModel: WFSensorViewModel,
) : () -> Unit {

    override fun invoke() {
        WFTickrCalibrationActivity.launch(activity, viewModel.sensor)
    }
}
