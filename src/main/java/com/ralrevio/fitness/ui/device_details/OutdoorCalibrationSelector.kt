/*
 * Zero-argument function object that asks the view model to select the OUTDOOR calibration type
 * each time it is called.
 */
package com.ralrevio.fitness.ui.device_details

import com.ralrevio.fitness.viewmodel.WFTickrCalibrationViewModel

internal class OutdoorCalibrationSelector(private val viewModel: WFTickrCalibrationViewModel) :
    () -> Unit {
    override fun invoke() {
        viewModel.selectCalibrationType(WFTickrCalibrationViewModel.CalibrationType.OUTDOOR)
    }

}
