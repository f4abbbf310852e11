/*
 * Opens the quick start screen for the view model's sensor when invoked.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.activity.ComponentActivity

import com.ralrevio.fitness.ui.activity.WFQuickStartActivity
import com.ralrevio.fitness.viewmodel.WFSensorViewModel

internal class OpenQuickStartAction(
    private val activity: ComponentActivity,
    private val viewModel: WFSensorViewModel
) : (() -> Unit) {

    override fun invoke() {
        // The sensor is read from the view model on each call, not captured when the action is
        // built.
        WFQuickStartActivity.launch(
            activity = activity,
            sensor = viewModel.sensor
        )
    }
}
