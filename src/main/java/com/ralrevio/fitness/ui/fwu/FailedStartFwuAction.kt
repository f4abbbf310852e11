/*
 * Exposes the view model's startFwu call as a no-argument callback.
 */
package com.ralrevio.fitness.ui.fwu

import com.ralrevio.fitness.viewmodel.WFFwuViewModel

internal class FailedStartFwuAction(
    private val viewModel: WFFwuViewModel
) : () -> Unit {
    override fun invoke() =
        viewModel.startFwu()
}
