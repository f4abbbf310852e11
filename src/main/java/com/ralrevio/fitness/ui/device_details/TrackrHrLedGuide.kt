/*
 * A click handler for the LED guide that branches on the sensor's product type. One product type
 * opens a help article in a custom tab. Every other type sets a modal flag that the caller owns
 * and observes.
 */
package com.ralrevio.fitness.ui.device_details

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.fitness.utils.WFIntentLauncher
import com.ralrevio.fitness.viewmodel.WFSensorViewModel

internal class TrackrHrLedGuide(
    private val viewModel: WFSensorViewModel,
    private val context: Context,
    private val isShowingTickrLedModal: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // if its a TRACKR device, open a support article in a browser.
        // otherwise, show an in-app modal.
        if (viewModel.sensor.productType == ProductType.WAHOO_TRACKR_HR) {
            WFIntentLauncher.launchCustomChromeTab(
                context,
                Uri.parse("https://support.vendor.example/hc/en-us/articles/19229270148370")
            )
        } else {
            // This only sets the flag to true; resetting it when the modal closes is left to the
            // holder of the state.
            isShowingTickrLedModal.value = true
        }
    }
}
