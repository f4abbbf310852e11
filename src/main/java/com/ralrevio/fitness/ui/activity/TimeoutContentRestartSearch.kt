/*
 * Callback that restarts the device search on the view model each time it is invoked.
 */
package com.ralrevio.fitness.ui.activity

import com.ralrevio.fitness.viewmodel.WFDeviceSearchViewModel

internal class TimeoutContentRestartSearch(
    private val viewModel: WFDeviceSearchViewModel
) : () -> Unit {

    override fun invoke() = viewModel.restartSearch()

}
