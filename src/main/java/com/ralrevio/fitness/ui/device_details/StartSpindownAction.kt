/*
 * Function object that starts a spin-down on the view model, passing the includeWarmUp flag fixed
 * at construction.
 */
package com.ralrevio.fitness.ui.device_details

import com.ralrevio.fitness.viewmodel.WFSpindownAdvancedViewModel

internal class StartSpindownAction(
    private val viewModel: WFSpindownAdvancedViewModel,
    private val includeWarmUp: Boolean
) :
    () -> Unit {
    override fun invoke() {
        viewModel.startSpindown(includeWarmUp)
    }
}
