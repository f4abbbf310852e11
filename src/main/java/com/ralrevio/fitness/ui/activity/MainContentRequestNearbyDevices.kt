/*
 * Callback that forwards a nearby devices permission request to the search view model; its code
 * differs from the fine location and Bluetooth codes.
 */
package com.ralrevio.fitness.ui.activity

import com.ralrevio.fitness.viewmodel.WFDeviceSearchViewModel

internal class MainContentRequestNearbyDevices(
    private val viewModel: WFDeviceSearchViewModel,
    private val activity: WFAddDeviceActivity
) : () -> Unit {

    override fun invoke() {
        // 102: permission request code for nearby devices
        viewModel.requestNearbyDevices(
            activity, 102
        )
    }

}
