/*
 * Lays out one device entry for a swipeable row: a full-width button holding the paired device
 * row, with RemoteSensorContent stacked beneath it. All settings arrive through the constructor,
 * so every invoke uses the same style, handlers and sizes. A click on the button goes to onClick,
 * while remote sensor clicks go separately to onRemoteSensorClick. The button's inner content is
 * delegated to WFDeviceViewButtonContentLambda.
 */
package com.ralrevio.fitness.ui.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.DismissState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFButtonStyle
import com.ralrevio.fitness.viewmodel.WFSensorViewModel
import com.ralrevio.support.stdprocessors.StdRemoteSensor

// Swipeable content: the device button followed by its remote sensors
internal class WFDeviceViewButtonLambda(
    private val buttonStyle: WFButtonStyle,
    private val onClick: () -> Unit,
    private val viewModel: WFSensorViewModel,
    private val backgroundColor: Color,
    private val displayRemoteSensors: Boolean,
    private val onRemoteSensorClick: (StdRemoteSensor) -> Unit,
    private val productIconSize: Dp,
    private val genericProductIconPadding: Dp,
    private val displayIndicator: Boolean,
) {
    /**
     * Draws the entry only from the values captured in the constructor, and builds a fresh content
     * object for the button on each composition.
     */
    @Composable
    operator fun invoke(
        it: DismissState,
    ) {
        // The Column stacks the button above the remote sensor content, aligned top and start, so
        // a device's remote sensors appear directly under it.
        Column(
            modifier = `Modifier`,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Zero corner radius and content padding let the device row fill the
            // button edge to edge.
            WFButton(
                modifier = `Modifier`.fillMaxWidth(),
                style = buttonStyle,
                shape = RoundedCornerShape(0.dp),
                contentPadding = PaddingValues(),
                onClick = onClick,
                content = {
                    WFDeviceViewButtonContentLambda(
                        viewModel,
                        productIconSize,
                        genericProductIconPadding,
                        displayIndicator
                    )()
                }
            )
            // The flag is passed through rather than skipping the call, leaving
            // RemoteSensorContent to act on displayRemoteSensors. Reusing buttonStyle keeps its
            // rows styled like the device button.
            RemoteSensorContent(
                viewModel = viewModel,
                backgroundColor = backgroundColor,
                displayRemoteSensors = displayRemoteSensors,
                buttonStyle = buttonStyle,
                onRemoteSensorClick = onRemoteSensorClick
            )
        }
    }
}
