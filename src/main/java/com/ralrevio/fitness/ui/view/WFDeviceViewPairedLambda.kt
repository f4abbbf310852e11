/*
 * Draws one device row whose form follows a pairing State. Paired devices get WFPairedDeviceView
 * and others get UnpairedDeviceView. Both are full width and receive the same view model, icon
 * size, icon padding and indicator flag from the constructor.
 */
package com.ralrevio.fitness.ui.view

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import com.ralrevio.fitness.viewmodel.WFSensorViewModel

// Shows the paired or unpaired device row depending on the pairing state
internal class WFDeviceViewPairedLambda(
    private val viewModel: WFSensorViewModel,
    private val productIconSize: Dp,
    private val genericProductIconPadding: Dp,
    private val displayIndicator: Boolean,
    private val isPaired: State<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // Reading isPaired.value inside the composable subscribes this scope to the State. When
        // pairing flips, for example from false to true, Compose recomposes and swaps to the
        // paired view.
        if (isPaired.value) {
            WFPairedDeviceView(
                    modifier = `Modifier`.fillMaxWidth(),
                    viewModel =  this.viewModel,
                    productIconSize =  this.productIconSize,
                    genericProductIconPadding =  this.genericProductIconPadding,
                    displayIndicator =  this.displayIndicator
            )
        } else {
            UnpairedDeviceView(
                    modifier = `Modifier`.fillMaxWidth(),
                    viewModel =  this.viewModel,
                    productIconSize =  this.productIconSize,
                    genericProductIconPadding =  this.genericProductIconPadding,
                    displayIndicator =  this.displayIndicator
            )
        }
    }
}
