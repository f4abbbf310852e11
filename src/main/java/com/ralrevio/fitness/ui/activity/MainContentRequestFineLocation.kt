/*
 * Callback that forwards a fine location permission request to the search view model, with the
 * activity and a request code distinct from its siblings.
 */
package com.ralrevio.fitness.ui.activity

import com.ralrevio.fitness.viewmodel.WFDeviceSearchViewModel

internal class MainContentRequestFineLocation(
    private val viewModel: WFDeviceSearchViewModel,
    private val activity: WFAddDeviceActivity
) : () -> Unit {

    override fun invoke() {
        // 101: permission request code for fine location
        viewModel.requestAccessFineLocation(
            activity, 101
        )
    }

}
