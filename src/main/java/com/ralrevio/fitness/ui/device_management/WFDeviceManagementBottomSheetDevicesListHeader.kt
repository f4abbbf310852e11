/*
 * Draws the "My devices" title row of the device management bottom sheet, with an add-sensor
 * button at its end. Bluetooth state collected from the view model drives both the button's
 * enabled flag and its icon tint. The tint animates between the full info color and a copy at the
 * disabled content alpha. A click on the button is forwarded to onAddSensor.
 */
package com.ralrevio.fitness.ui.device_management

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.ContentAlpha
import androidx.compose.material.IconButton
import androidx.compose.material.LocalRippleConfiguration
import androidx.compose.material.RippleConfiguration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFText
import com.ralrevio.fitness.R
import com.ralrevio.fitness.viewmodel.WFDeviceManagementBottomSheetViewModel

@Composable
fun WFDeviceManagementBottomSheetDevicesListHeader(
    modifier: Modifier = Modifier,
    viewModel: WFDeviceManagementBottomSheetViewModel,
    onAddSensor: () -> Unit,
) {

    // collectAsState starts from the flow's current value and recomposes the header on each
    // Bluetooth change.
    val isBluetoothEnabled by viewModel.isBluetoothEnabled.collectAsState()
    // IconButton's enabled flag does not recolor an Image, so the tint is computed here; it holds
    // the full info color while Bluetooth is on.
    val buttonDisabledColor = animateColorAsState(
        targetValue = if (isBluetoothEnabled) WahooTheme.colors.infoMain else WahooTheme.colors.infoMain.copy(
            alpha = ContentAlpha.disabled
        ),
        label = ""
    )

    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the title all leftover width, which pushes the button to the row's end.
        WFText(
            modifier = Modifier.weight(1f),
            text = stringResource(R.string.My_devices),
            fontSize = WahooTheme.font.size.fontSizeLg,
            fontWeight = WahooTheme.font.weight.fontWeightsMedium,
        )

        // The ripple color is overridden only for the button inside this block.
        CompositionLocalProvider(
            LocalRippleConfiguration provides RippleConfiguration(color = WahooTheme.colors.primaryStatesSelected),
        ) {
            // A disabled IconButton ignores clicks, so onAddSensor only runs while Bluetooth is
            // enabled.
            IconButton(
                onClick = {
                    onAddSensor.invoke()
                },
                enabled = isBluetoothEnabled
            ) {
                // Tinting with the animated value makes the icon fade rather than jump when
                // Bluetooth is toggled.
                Image(
                    painter = painterResource(R.drawable.ic_add_sensor),
                    contentDescription = stringResource(R.string.settings_pair_a_device),
                    modifier = Modifier.size(WahooTheme.dimens.iconSize),
                    colorFilter = ColorFilter.tint(buttonDisabledColor.value)
                )
            }
        }
    }
}
