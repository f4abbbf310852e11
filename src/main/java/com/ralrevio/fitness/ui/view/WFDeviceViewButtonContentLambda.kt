/*
 * Defines the device button's content as a callable composable object. Invoking it draws
 * WFPairedDeviceView at full width, passing the view model, icon size, generic icon padding and
 * indicator flag captured at construction. WFDeviceViewButtonLambda creates and invokes one inside
 * its WFButton content.
 */
package com.ralrevio.fitness.ui.view

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import com.ralrevio.fitness.viewmodel.WFSensorViewModel

// Content of the device button: the paired device row
internal class WFDeviceViewButtonContentLambda(
    private val viewModel: WFSensorViewModel,
    private val productIconSize: Dp,
    private val genericProductIconPadding: Dp,
    private val displayIndicator: Boolean
) {
    @Composable
    operator fun invoke() {
        WFPairedDeviceView(
                modifier = `Modifier`.fillMaxWidth(),
                viewModel =  this.viewModel,
                productIconSize =  this.productIconSize,
                genericProductIconPadding =  this.genericProductIconPadding,
                displayIndicator =  this.displayIndicator
        )
    }
}
