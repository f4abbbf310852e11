/*
 * Maps a selected index to the metric flag: index 1 sets metric to true, and any other index sets
 * it to false.
 */
package com.ralrevio.fitness.ui.device_details

import com.ralrevio.fitness.viewmodel.WFTickrCalibrationViewModel

internal class MetricToggleHandler(private val viewModel: WFTickrCalibrationViewModel) :
    (Int) -> Unit {
    override fun invoke(indexSelected: Int) {
        viewModel.setMetric(indexSelected == 1)
    }

}
