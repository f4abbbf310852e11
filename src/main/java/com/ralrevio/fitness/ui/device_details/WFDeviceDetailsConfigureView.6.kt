package com.ralrevio.fitness.ui.device_details

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.MutableLiveData

import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFAnimatedVisibility
import com.ralrevio.compose.ui.WFCard
import com.ralrevio.compose.ui.WFText
import com.ralrevio.connector.HardwareConnectorEnums
import com.ralrevio.fitness.R
import com.ralrevio.fitness.ui.state.WFDeviceDetailsViewState
import com.ralrevio.fitness.viewmodel.WFSensorViewModel

@Composable
private fun PowerSmoothingContent(
    modifier: Modifier = Modifier,
    model: WFSensorViewModel,
    state: WFDeviceDetailsViewState,
) {
    // This scope is tied to this composable's place in composition, so work launched from the card
    // is cancelled when this content leaves composition.
    val coroutineScope = rememberCoroutineScope()
    val connectionState = model.info.connectionState.collectAsState()
    val smoothEnabled = model.kickrCfg.smoothEnabled.collectAsState()

    WFAnimatedVisibility(
        modifier = modifier.fillMaxWidth(),
        visible = (connectionState.value == HardwareConnectorEnums.SensorConnectionState.CONNECTED) && (smoothEnabled.value != null),
    ) {
        Column(
            modifier = Modifier.padding(top = WahooTheme.dimens.verticalPaddingXLg),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            WFCard(modifier = Modifier.fillMaxWidth()) {
                // The State object is passed rather than its value, so the card reads the current
                // setting itself and recomposes when it changes.
                PowerSmoothingContentCard(
                    isChecked = smoothEnabled,
                    model = model,
                    coroutineScope = coroutineScope,
                    state = state,
                )
            }
            WFText(
                modifier = Modifier.padding(start = WahooTheme.dimens.horizontalPadding, top = 5.dp),
                text = stringResource(R.string.ERGMode_PowerSmoothing_WhatsThis_descr_v2),
                color = WahooTheme.colors.textSecondary,
                fontWeight = WahooTheme.font.weight.fontWeightsMedium,
                fontSize = WahooTheme.font.size.fontSizeSm,
            )
        }
    }
}


@Composable
private fun SpeedSimContent(
    modifier: Modifier = Modifier,
    model: WFSensorViewModel,
    state: WFDeviceDetailsViewState,
) {
    val coroutineScope = rememberCoroutineScope()
    val connectionState = model.info.connectionState.collectAsState()
    val simEnabled = model.kickrCfg.simEnabled.collectAsState()

    // Same rule as power smoothing: hidden until CONNECTED and simEnabled holds a value.
    WFAnimatedVisibility(
        modifier = modifier.fillMaxWidth(),
        visible = (connectionState.value == HardwareConnectorEnums.SensorConnectionState.CONNECTED) && (simEnabled.value != null),
    ) {
        Column(
            modifier = Modifier.padding(top = WahooTheme.dimens.verticalPaddingXLg),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            WFCard(modifier = Modifier.fillMaxWidth()) {
                SpeedSimContentCard(
                    isChecked = simEnabled,
                    model = model,
                    coroutineScope = coroutineScope,
                    state = state
                )
            }
            WFText(
                modifier = Modifier.padding(start = WahooTheme.dimens.horizontalPadding, top = 5.dp),
                text = stringResource(R.string.ERGMode_SpeedSim_WhatsThis_descr_v2),
                color = WahooTheme.colors.textSecondary,
                fontWeight = WahooTheme.font.weight.fontWeightsMedium,
                fontSize = WahooTheme.font.size.fontSizeSm,
            )
        }
    }
}

@Composable
@Preview
private fun WFPreviewTypicalUsage() {
    fun isCompatible(sensorType: SensorType): Boolean {
        return when (sensorType) {
            SensorType.KICKR,
            SensorType.KICKR_CLIMB,
            SensorType.KICKR_CORE,
            SensorType.HEADWIND,
            SensorType.DIRETTISSIMA,
            SensorType.KICKR_BIKE,
            -> true

            else -> false
        }
    }

    // Compatible types minus HEADWIND and DIRETTISSIMA count as connected, so the preview shows
    // both states. For example, KICKR is true, HEADWIND is false and TICKR is false.
    fun isConnected(sensorType: SensorType) =
        isCompatible(sensorType) &&
            (sensorType != SensorType.HEADWIND) &&
            (sensorType != SensorType.DIRETTISSIMA)

    WFPreview {
        LazyColumn(modifier = Modifier.padding(horizontal = WahooTheme.dimens.horizontalPadding)) {
            // Every SensorType entry gets a title and a description, so new enum entries show up
            // here automatically.
            items(SensorType.entries) {
                val isConnected = isConnected(it)
                WFConfigureTitle(
                    sensorType = it,
                    isKickrInConnectedState = isConnected,
                    smartBridgeConnectionState = remember { mutableStateOf(HardwareConnectorEnums.SensorConnectionState.DISCONNECTED) },
                )
                // Types treated as disconnected get no detail rows at all.
                val details = if (!isConnected(it)
                ) {
                    emptyArray()
                } else {
                    // Only KICKR_CLIMB is shown as a gen 3 unit. It renders "Model GEN3 V1.0"
                    // while every other connected type renders "Model GEN1".
                    val kickrGen = if (it == SensorType.KICKR_CLIMB) 3 else 1
                    arrayOf(
                        WfDeviceInfo(
                            "(Flywheel?) ignored/duplicate optional subtitle",
                            "(optional icon) ignored/duplicate serial (optional since not static)",
                            "(optional icon) ignored/duplicate firmware version (optional since not static)",
                        ),
                        WfDeviceInfo(
                            "(icon)",
                            "Model GEN${kickrGen}${if (kickrGen == 3) " V1.0" else ""}",
                            "7.7.7"
                        ),
                        WfDeviceInfo(
                            "(Smart Bridge)",
                            "ANT X000000 BLE X111111",
                            "41.6.0",
                        ),
                    )
                }

                // Only TICKR, TICKR_FIT and TICKR_X get their own layout. The listed trainer types
                // and any unlisted entry fall back to DEFAULT.
                val layoutType =
                    when (it) {
                        SensorType.TICKR -> {
                            WFConfigureDescrLayoutType.TICKR
                        }

                        SensorType.TICKR_FIT -> {
                            WFConfigureDescrLayoutType.TICKR_FIT
                        }

                        SensorType.TICKR_X -> {
                            WFConfigureDescrLayoutType.DEFAULT_WITHOUT_ADVANCED
                        }

                        SensorType.UNKNOWN,
                        SensorType.KICKR,
                        SensorType.KICKR_CLIMB,
                        SensorType.KICKR_CORE,
                        SensorType.HEADWIND,
                        SensorType.DIRETTISSIMA,
                        SensorType.KICKR_BIKE,
                        -> {
                            WFConfigureDescrLayoutType.DEFAULT
                        }

                        else -> WFConfigureDescrLayoutType.DEFAULT
                    }

                WFConfigureDescr(
                    isKickrInConnectedState = isConnected(it),
                    navigateToProfile = {},
                    model = remember { MutableLiveData(SensorType.UNKNOWN) },
                    sensorType = it,
                    deviceInfo = details,
                    layoutType = layoutType,
                    isEnduranceLicensedUser = true
                )
            }
        }
    }
}

@Preview
@Composable
private fun WFPreviewKickrClimbDescription() {
    // This is a single KICKR_CLIMB description, fixed in the connected state with the same three
    // info rows as the list preview.
    WFPreview {
        WFConfigureDescr(
            isKickrInConnectedState = true,
            navigateToProfile = {},
            model = MutableLiveData(SensorType.UNKNOWN),
            sensorType = SensorType.KICKR_CLIMB,
            isEnduranceLicensedUser = true,
            deviceInfo = arrayOf(
                WfDeviceInfo(
                    "(Flywheel?)",
                    "(optional icon) ignored/duplicate serial (optional since not static)",
                    "(optional icon) ignored/duplicate firmware version (optional since not static)",
                ),
                WfDeviceInfo("(icon)", "Model GEN3 V1.0", "7.7.7"),
                WfDeviceInfo("(Smart Bridge)", "ANT X000000 BLE X111111", "41.6.0"),
            )
        )
    }
}
