/*
 * Callback that forwards a Bluetooth enable request to the search view model, passing the activity
 * and a fixed request code.
 */
package com.ralrevio.fitness.ui.activity

import com.ralrevio.fitness.viewmodel.WFDeviceSearchViewModel

internal class MainContentRequestBluetooth(
    private val viewModel: WFDeviceSearchViewModel,
    private val activity: WFAddDeviceActivity
) : () -> Unit {

    override fun invoke() {
        // 103: request code for enabling Bluetooth
        viewModel.requestBluetooth(
            activity, 103
        )
    }

}
