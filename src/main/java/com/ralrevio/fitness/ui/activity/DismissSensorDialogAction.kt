/*
 * Exposes the main view model's single-sensor-paired dialog dismissal as a no-argument callback.
 */
package com.ralrevio.fitness.ui.activity

import com.ralrevio.fitness.viewmodel.WFMainActivityViewModel

internal class DismissSensorDialogAction(
    private val viewModel: WFMainActivityViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.dismissSensorForSingleSensorPairedDialog()
    }
}
