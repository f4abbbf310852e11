/*
 * Function object with no arguments; each call asks the view model to dismiss the
 * discovered-devices modal.
 */
package com.ralrevio.fitness.ui.activity

import com.ralrevio.fitness.viewmodel.WFMainActivityViewModel

internal class DismissDiscoveredDevicesAction(private val viewModel: WFMainActivityViewModel) :
    () -> Unit {

    override fun invoke() {
        viewModel.dismissDiscoveredDevicesModal()
    }
}
