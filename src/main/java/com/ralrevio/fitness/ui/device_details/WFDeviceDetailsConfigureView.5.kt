/*
 * Renders a sensor's configure page by looking up a cached composable layout for the view model's
 * type and the configure page. For the POWRLINK_ZONE_M type in debug builds, it then adds Powrlink
 * advanced content below that layout. Two previews build rows for each sensor type from a local
 * connection rule, a hand-built device info array and a per-type layout choice, and pass them to
 * the title and description composables. A private card pairs the Powrlink calibration label and
 * hint with a switch whose change launches a coroutine that sets auto-calibration on the Default
 * dispatcher.
 */
package com.ralrevio.fitness.ui.device_details


// Another version's configure entry and its previews (SensorView, WFSensorLayoutPage, SensorType,
// WfDeviceInfo, WFConfigureTitle, WFConfigureDescr): nothing calls them, so they stay out of the build.
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.runtime.rememberCoroutineScope
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFAnimatedVisibility
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFButtonStyle
import com.ralrevio.compose.ui.WFCard
import com.ralrevio.compose.ui.WFModalBottomSheetDialog
import com.ralrevio.compose.ui.WFText
import com.ralrevio.compose.ui.rememberWFModalBottomSheetDialogState
import com.ralrevio.connector.HardwareConnectorEnums
import com.ralrevio.fitness.BuildConfig
import com.ralrevio.fitness.R
import com.ralrevio.fitness.ui.view.WFPaceDisplaySelectionBottomSheetContent
import com.ralrevio.fitness.viewmodel.WFSensorViewModel
import kotlinx.coroutines.launch
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.MutableLiveData
import com.ralrevio.fitness.ui.state.WFDeviceDetailsViewState

@Composable
internal fun WFDeviceDetailsConfigureView(
    modifier: Modifier = Modifier,
    model: WFSensorViewModel
) {
    // collectAsState subscribes to the info flow, and reading its value below makes this function
    // recompose on each new info, which re-checks the Powrlink branch.
    val sensorInfo = model.info.state.collectAsState()

    // 获取对应布局
    val layout = remember {
        // remember has no keys, so the layout is fetched once when this enters composition; a
        // later change to model.type keeps the first layout until the composable leaves and
        // re-enters.
        SensorView.instance.getComposableCache(
            model.type,
            WFSensorLayoutPage.CONFIGURE
        )
    }
    // When the cache has no layout for this type, the safe call draws nothing, but the Powrlink
    // check below still runs.
    layout?.Content(modifier = modifier)

    // The advanced content needs both conditions: the info's type must be POWRLINK_ZONE_M and the
    // build must be debug, so release builds never show it for any type.
    if (sensorInfo.value.type == SensorType.POWRLINK_ZONE_M) {
        if (BuildConfig.DEBUG) {
            PowrlinkAdvancedContent(
                modifier = modifier,
                model = model
            )
        }
    }
}

@Composable
@Preview
private fun WFPreviewTypicalUsage() {
    // Only the six listed trainer types count as compatible; every other type, UNKNOWN included,
    // falls to false.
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

    // Connected means compatible minus HEADWIND and DIRETTISSIMA, so four types pass: KICKR gives
    // true, HEADWIND gives false, TICKR gives false.
    fun isConnected(sensorType: SensorType) =
        isCompatible(sensorType) &&
            (sensorType != SensorType.HEADWIND) &&
            (sensorType != SensorType.DIRETTISSIMA)

    WFPreview {
        LazyColumn(modifier = Modifier.padding(horizontal = WahooTheme.dimens.horizontalPadding)) {
            items(SensorType.entries) {
                val isConnected = isConnected(it)
                // Each row remembers its own DISCONNECTED state, so the smart bridge reads as
                // disconnected even on rows where isConnected is true.
                WFConfigureTitle(
                    sensorType = it,
                    isKickrInConnectedState = isConnected,
                    smartBridgeConnectionState = remember { mutableStateOf(HardwareConnectorEnums.SensorConnectionState.DISCONNECTED) },
                )
                // Unconnected types get an empty array and so no device info rows; connected types
                // get three entries.
                val details = if (!isConnected(it)
                ) {
                    emptyArray()
                } else {
                    // KICKR_CLIMB maps to generation 3, which yields "Model GEN3 V1.0"; every
                    // other connected type maps to 1, which yields "Model GEN1" with no suffix.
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

                // Only the three TICKR branches differ: TICKR and TICKR_FIT get their own layouts
                // and TICKR_X drops the advanced part. The listed trainer types and the else
                // branch both give DEFAULT.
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

                // Every row receives a remembered LiveData fixed at UNKNOWN, whatever its
                // sensorType, along with a no-op profile callback.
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

/**
 * Shows one connected KICKR_CLIMB with the GEN3 info; layoutType is omitted, so the parameter's
 * default applies.
 */
@Preview
@Composable
private fun WFPreviewKickrClimbDescription() {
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

@Composable
private fun PowrlinkAutoCalibrationView(
    modifier: Modifier = Modifier,
    scope: CoroutineScope,
    model: WFSensorViewModel,
    state: WFDeviceDetailsViewState,
    isChecked: Boolean
) {
    WFCard(
        modifier = modifier.padding(top = WahooTheme.dimens.verticalPaddingXLg),
    ) {
        Column(Modifier.padding(16.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // The text column takes 70% of the row width, and SpaceBetween pushes the switch
                // into the remaining space at the end.
                Column(
                    modifier = Modifier.fillMaxWidth(fraction = 0.7f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start) {
                    // Inside run, label resolves to state.powrlink's property; the hint is read
                    // through the full path.
                    state.powrlink.run {
                        Text(
                            label,
                            style = MaterialTheme.typography.h6,
                            textAlign = TextAlign.Start
                        )
                        Text(
                            state.powrlink.calibrationHint,
                            style = MaterialTheme.typography.body1
                        )
                    }
                }

                // checked comes from the caller, so the switch only shows a new position once the
                // caller passes an updated isChecked.
                WFSwitch(
                    onCheckedChange = {
                        scope.launch {
                            // The set call runs on the Default dispatcher. Its coroutine belongs
                            // to the caller's scope and is cancelled with it.
                            withContext(Dispatchers.Default) {
                                // While isChangingCalibrationMode is true, the switch shows
                                // loading. It stays disabled unless both informAvailable and
                                // statusAvailable are true.
                                state.sensor.setAutoCalibrationEnabled(it, model)
                            }
                        }
                    },
                    checked = isChecked,
                    isLoading = state.sensor.isChangingCalibrationMode.value,
                    enabled = state.sensor.informAvailable.value && state.sensor.statusAvailable.value,
                    modifier = Modifier
                        .size(77.dp, 50.dp)
                )
            }
        }
    }
}
