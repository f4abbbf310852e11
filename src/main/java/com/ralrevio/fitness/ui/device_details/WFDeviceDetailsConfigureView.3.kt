package com.ralrevio.fitness.ui.device_details

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFAnimatedVisibility
import com.ralrevio.compose.ui.WFCard
import com.ralrevio.compose.ui.WFText
import com.ralrevio.connector.HardwareConnectorEnums
import com.ralrevio.fitness.R
import com.ralrevio.fitness.ui.state.WFDeviceDetailsViewState
import com.ralrevio.fitness.viewmodel.WFSensorViewModel
import com.ralrevio.support.feature.StdFeatureManager
import com.ralrevio.support.stdsensors.StdHardwareRevisionHelper

// Draws the high-speed data section of the device details screen.
@Composable
private fun HighSpeedDataContent(
    modifier: Modifier = Modifier,
    viewModel: WFSensorViewModel,
    state: WFDeviceDetailsViewState
) {
    // The scope is tied to this composition, so work the card launches with it is cancelled when
    // the section leaves composition.
    val coroutineScope = rememberCoroutineScope()
    val connectionStateState = viewModel.getInfo().connectionState.collectAsState()
    val highSpeedDataEnabledState = viewModel.getKickrCfg().highSpeedDataEnabled.collectAsState()
    val kickrHardwareVersionState = viewModel.getInfo().hardwareVersion.collectAsState()

    // The section shows only while the sensor is connected and the high-speed setting has a value;
    // a null setting keeps it hidden even when connected.
    WFAnimatedVisibility(
        visible = connectionStateState.value == HardwareConnectorEnums.SensorConnectionState.CONNECTED
                && highSpeedDataEnabledState.value != null,
        modifier = modifier.fillMaxWidth(),
    ) {
        Column(
            modifier = Modifier.padding(top = WahooTheme.dimens.verticalPaddingXLg),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            WFCard(modifier = Modifier.fillMaxWidth()) {
                HighSpeedDataCard(
                    highSpeedDataEnabled = highSpeedDataEnabledState.value,
                    viewModel = viewModel,
                    hardwareVersion = kickrHardwareVersionState.value,
                    coroutineScope = coroutineScope,
                    state = state,
                )
            }
            // This description sits below the card and appears and hides with it.
            WFText(
                modifier = Modifier.padding(start = WahooTheme.dimens.horizontalPadding, top = 5.dp),
                text = if (StdFeatureManager.isEnabled(23)) {
                    when {
                        // The extra description is added only when a hardware version has been
                        // read and the sensor is a KICKR Bike 22; with an empty version the helper
                        // is not called and only the base text shows.
                        kickrHardwareVersionState.value.isNotEmpty() && StdHardwareRevisionHelper.isKickrBike22(
                            viewModel.getSensor()
                        ) -> stringResource(R.string.Race_Mode_Desc_v2) + " " + stringResource(
                            R.string.Race_mode_Desc_kbikev2
                        )

                        else -> stringResource(R.string.Race_Mode_Desc_v2)
                    }
                } else {
                    stringResource(R.string.Race_Mode_Desc_v2)
                },
                fontSize = WahooTheme.font.size.fontSizeSm,
                fontWeight = WahooTheme.font.weight.fontWeightsMedium,
                color = WahooTheme.colors.textSecondary,
            )
        }
    }
}
