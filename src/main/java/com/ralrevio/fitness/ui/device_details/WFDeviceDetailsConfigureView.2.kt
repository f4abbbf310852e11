package com.ralrevio.fitness.ui.device_details

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFAnimatedVisibility
import com.ralrevio.compose.ui.WFCard
import com.ralrevio.compose.ui.WFText
import com.ralrevio.compose.ui.WFTextFieldDialog
import com.ralrevio.connector.HardwareConnectorEnums
import com.ralrevio.connector.capabilities.KickrCfg
import com.ralrevio.fitness.R
import com.ralrevio.fitness.ui.state.WFDeviceDetailsViewState
import com.ralrevio.fitness.viewmodel.WFSensorViewModel

import kotlinx.coroutines.launch

/**
 * Lets a connected KICKR take its power from an external ANT power meter chosen by ANT ID.
 */
@Composable
private fun AntPowerMeterContent(
    modifier: Modifier = Modifier,
    model: WFSensorViewModel,
    state: WFDeviceDetailsViewState,
) {
    // Work launched here is cancelled when this composable leaves the composition.
    val coroutineScope = rememberCoroutineScope()
    val connectionState by model.info.connectionState.collectAsState()
    val kickrCfgAntPowerMeterEnabled by model.kickrCfg.antPowerMeterEnabled.collectAsState()

    // Kept with remember, not rememberSaveable, so an open dialog is dropped on configuration
    // change.
    var isShowingControlWPowerMeterModal by
        remember { mutableStateOf(false) }

    // Shown only while connected and once the KICKR has reported its power-meter setting. A null
    // value hides the card rather than showing a default.
    WFAnimatedVisibility(
        connectionState == HardwareConnectorEnums.SensorConnectionState.CONNECTED && kickrCfgAntPowerMeterEnabled != null,
        modifier = modifier.fillMaxWidth()
    ) {
        Column(
            modifier = Modifier.padding(top = WahooTheme.dimens.verticalPaddingXLg),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            WFCard(modifier = Modifier.fillMaxWidth()
            ) {
                AntPowerMeterCardContent(
                    antPowerMeterEnabled = kickrCfgAntPowerMeterEnabled,
                    model = model,
                    onRequestAntId = { isShowingControlWPowerMeterModal = true }
                )
            }
            WFText(
                modifier = Modifier.padding(
                    start = WahooTheme.dimens.horizontalPadding,
                    top = 5.dp
                ),
                text = stringResource(R.string.PowerMeterControl_Desc_v2),
                color = WahooTheme.colors.textSecondary,
                fontWeight = WahooTheme.font.weight.fontWeightsMedium,
                fontSize = WahooTheme.font.size.fontSizeSm,
            )
        }
    }

    if (isShowingControlWPowerMeterModal) {
        // Confirming closes the dialog before parsing, so empty, non-numeric or out-of-range input
        // closes it with no change. The default text "0" means confirming it untouched sends 0 and
        // turns regulation off.
        WFTextFieldDialog(
            keyboardType = KeyboardType.Number,
            title = stringResource(R.string.PowerMeterControl_Request),
            placeholder = stringResource(R.string.ANT_ID),
            defaultText = "0",
            onConfirm = { id ->
                isShowingControlWPowerMeterModal = false
                id.toIntOrNull()?.let { antid ->
                    model.kickrCfg.setExternalAntDeviceId(antid)
                    // An ANT ID of 0 turns regulation from the external power meter off
                    if (!model.kickrCfg.setKickrFeatureEnabled(
                            KickrCfg.KickrFeature.REGULATE_POWER_FROM_ANT, antid != 0
                        )
                    ) {
                        // If the feature write returns false, applyAntPowerMeterFeature runs
                        // instead. It is launched in the composition scope because it is
                        // suspending.
                        coroutineScope.launch { applyAntPowerMeterFeature(state) }
                    }
                }
            },
            onDiscard = {
                isShowingControlWPowerMeterModal = false
            }
        )
    }
}

@Composable
private fun BikeGearInfoContent(
    modifier: Modifier = Modifier,
    model: WFSensorViewModel,
) {
    val connectionState by model.info.connectionState.collectAsState()
    val kickrBikeCurrentFrontGearInfo by model.bike.currentFrontGearInfo.collectAsState()
    val kickrBikeCurrentRearGearInfo by model.bike.currentRearGearInfo.collectAsState()
    // Gear flows are always collected, but the card is shown only for a connected KICKR bike.
    WFAnimatedVisibility(
        connectionState == HardwareConnectorEnums.SensorConnectionState.CONNECTED && model.sensor.productType.isKickrBike(),
        modifier = modifier.fillMaxWidth()
    ) {
        WFCard(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = WahooTheme.dimens.verticalPaddingXLg)
        ) {
            BikeGearCardContent(
                currentFrontGearInfo = kickrBikeCurrentFrontGearInfo,
                currentRearGearInfo = kickrBikeCurrentRearGearInfo
            )
        }
    }
}
