/*
 * Builds the configure section of a connected sensor's details screen in Jetpack Compose.
 * WFDeviceDetailsConfigureView stacks one composable per setting in a fixed order. Each section
 * collects the view model flows it needs with collectAsState and decides its own visibility, most
 * of them requiring a CONNECTED connection state plus a non-null capability value, so settings the
 * sensor does not report stay hidden. User choices go back as calls on the view model's
 * sub-objects, such as setCrankLength or setExternalAntDeviceId, while error snackbars go through
 * WFDeviceDetailsViewState. Each section owns the remembered boolean flags that open its dialogs
 * and bottom sheets, and the file ends with small functions that return a State's current value.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.MutableLiveData
import androidx.navigation.NavHostController
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFAnimatedVisibility
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFButtonStyle
import com.ralrevio.compose.ui.WFCard
import com.ralrevio.compose.ui.WFDivider
import com.ralrevio.compose.ui.WFHeader
import com.ralrevio.compose.ui.WFModalBottomSheetDialog
import com.ralrevio.compose.ui.WFPickerDialog
import com.ralrevio.compose.ui.WFSwitch
import com.ralrevio.compose.ui.WFText
import com.ralrevio.compose.ui.WFTextFieldDialog
import com.ralrevio.compose.ui.WFTitleSwitchItem
import com.ralrevio.compose.ui.rememberWFModalBottomSheetDialogState
import com.ralrevio.compose.ui.wfHeaderPadding
import com.ralrevio.compose.util.LocalActivity
import com.ralrevio.connector.HardwareConnectorEnums
import com.ralrevio.connector.capabilities.KickrCfg
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.crux.data_types.CruxAppProfileType
import com.ralrevio.cruxjni.crux.product_specific.advanced_trainer.CruxAdvancedTrainerDiagnosticDataKickr
import com.ralrevio.cruxjni.crux.product_specific.advanced_trainer.CruxAdvancedTrainerDiagnosticDataKickrBike
import com.ralrevio.cruxjni.crux.product_specific.advanced_trainer.CruxAdvancedTrainerDiagnosticDataKickrBikeShift
import com.ralrevio.fitness.BuildConfig
import com.ralrevio.fitness.R
import com.ralrevio.fitness.ui.navigation.WFNavHostDestination
import com.ralrevio.fitness.ui.navigation.WFNavHostDestinationArgs
import com.ralrevio.fitness.ui.navigation.navigate
import com.ralrevio.fitness.ui.state.WFDeviceDetailsViewState
import com.ralrevio.fitness.ui.view.WFPaceDisplaySelectionBottomSheetContent
import com.ralrevio.fitness.ui.view.WFTickr2LedBottomSheetContent
import com.ralrevio.fitness.utils.WFSetUpGuideUtils
import com.ralrevio.fitness.viewmodel.WFKickrBikeProfilesViewModel
import com.ralrevio.fitness.viewmodel.WFSensorViewModel
import com.ralrevio.support.database.StdCfgApp
import com.ralrevio.support.database.StdCfgUser
import com.ralrevio.support.feature.StdFeatureManager
import com.ralrevio.support.feature.StdFeatureType
import com.ralrevio.support.stdprocessors.StdRemoteSensor
import com.ralrevio.support.stdsensors.StdHardwareRevisionHelper
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdworkout.StdFormatter
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Display labels for the crank length picker: 29 entries from 140 to 210 mm in 2.5 mm steps. Entry
 * i must describe entry i of crankLengthPickerValues, because the picker's label lambda finds a
 * label by the index of the value in that list.
 */
internal val crankLengthPickerLabels = listOf(
    "140mm",
    "142.5mm",
    "145mm",
    "147.5mm",
    "150mm",
    "152.5mm",
    "155mm",
    "157.5mm",
    "160mm",
    "162.5mm",
    "165mm",
    "167.5mm",
    "170mm",
    "172.5mm",
    "175mm",
    "177.5mm",
    "180mm",
    "182.5mm",
    "185mm",
    "187.5mm",
    "190mm",
    "192.5mm",
    "195mm",
    "197.5mm",
    "200mm",
    "202.5mm",
    "205mm",
    "207.5mm",
    "210mm"
)

/**
 * Values the crank length picker offers and returns, in ascending order. The clamping and bracket
 * search in PowrlinkContent rely on first() being the smallest, last() the largest and every
 * neighbouring pair being sorted.
 */
private val crankLengthPickerValues = listOf(
    140f, 142.5f, 145f, 147.5f, 150f, 152.5f, 155f, 157.5f, 160f, 162.5f, 165f, 167.5f, 170f,
    172.5f, 175f, 177.5f, 180f, 182.5f, 185f, 187.5f, 190f, 192.5f, 195f, 197.5f, 200f,
    202.5f, 205f, 207.5f, 210f
)

/**
 * Root of the configure section. It lays the settings out top to bottom in a fixed order, and most
 * children collect their own flows and hide themselves. Adding a section therefore means adding
 * one call here, at the position where it should appear.
 */
@Composable
fun WFDeviceDetailsConfigureView(
    modifier: Modifier = Modifier,
    viewModel: WFSensorViewModel,
    bikeProfilesViewModel: WFKickrBikeProfilesViewModel,
    state: WFDeviceDetailsViewState,
    navController: NavHostController
) {
    // Collected here only for the sections this function gates directly; the child composables
    // collect the same flow again on their own.
    val connectionState by viewModel.info.connectionState.collectAsState()
    // Gates the advanced card below, together with the connection state and the app profile check.
    val showAdvanced by viewModel.powrlink.showAdvanced.collectAsState()
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Shown only for the single product type tested here, and only while connected; the
        // section animates out when either condition turns false.
        WFAnimatedVisibility(
            modifier = Modifier.fillMaxWidth(),
            visible = viewModel.sensor.productType == ProductType.WAHOO_HEADWIND &&
                connectionState == HardwareConnectorEnums.SensorConnectionState.CONNECTED
        ) {
            WFDeviceDetailsHeadwindConfigView(
                Modifier
                    .fillMaxWidth()
                    .padding(top = WahooTheme.dimens.verticalPaddingXLg),
                viewModel
            )
        }
        // Only the connection state is tested here. The product type check happens inside
        // KickrRollrPowerMeterContent, which composes nothing for other products.
        WFAnimatedVisibility(
            modifier = Modifier.fillMaxWidth(),
            visible = connectionState == HardwareConnectorEnums.SensorConnectionState.CONNECTED
        ) {
            KickrRollrPowerMeterContent(viewModel = viewModel, navController = navController)
        }
        // These six sections have no wrapper at this level because each one wraps itself in
        // WFAnimatedVisibility, keyed on the connection state plus a capability flow or product
        // type of its own.
        PowerSmoothingContent(model = viewModel, state = state)
        SpeedSimContent(model = viewModel, state = state)
        AntPowerMeterContent(model = viewModel, state = state)
        HighSpeedDataContent(viewModel = viewModel, state = state)
        WheelCircumferenceContent(model = viewModel, controller = navController)
        PowrlinkContent(model = viewModel, state = state)
        // Advanced POWRLINK settings are only offered on alpha-plus app profiles
        val appProfile = StdCfgApp.getAppProfile(null)
        if (CruxAppProfileType.isAlphaPlus(appProfile)) {
            // Both the connection and showAdvanced must hold. When the profile check above fails,
            // the card is left out of composition entirely rather than animated out.
            WFAnimatedVisibility(
                modifier = Modifier.fillMaxWidth(),
                visible = connectionState == HardwareConnectorEnums.SensorConnectionState.CONNECTED && showAdvanced
            ) {
                PowrlinkAdvancedContent(model = viewModel)
            }
        }
        // Hides itself unless connected and the product type passes isKickrBike().
        BikeGearInfoContent(model = viewModel)
        // Bike profiles depend only on the product type, not on the connection state, so they stay
        // visible while the sensor is disconnected.
        WFAnimatedVisibility(viewModel.sensor.productType.isKickrBike()) {
            WFDeviceDetailsKickrBikeProfilesView(
                modifier = Modifier
                    .padding(top = WahooTheme.dimens.verticalPaddingXLg),
                viewModel = viewModel,
                bikeProfilesViewModel = bikeProfilesViewModel,
                navController = navController,
            )
        }
        // Of the remaining calls, only InfoContent composes its card unconditionally; the others
        // hide themselves by product type or by flow values.
        TickrAndTrackrHRGuidesContent(model = viewModel, controller = navController)
        PaceDisplayContent(model = viewModel)
        TotalOdometerContent(model = viewModel)
        InfoContent(model = viewModel, state = state, controller = navController)
    }
}

// Power meter section, shown only for KICKR ROLLR devices
@Composable
private fun KickrRollrPowerMeterContent(
    modifier: Modifier = Modifier,
    viewModel: WFSensorViewModel,
    navController: NavHostController
) {
    val context = LocalContext.current
    // Collected with a null initial value, so the card can render before the first emission; a
    // null value shows the lock switch below as off.
    val powerMeterState = viewModel.kickrRollr.powerMeter.collectAsState(initial = null)
    val powerMeter by powerMeterState
    // Passed as a State, not unwrapped, to KickrRollrPowerMeterItem, together with powerMeterState
    // and the context.
    val powerMeterStdSensor = viewModel.kickrRollr.powerMeterStdSensor.collectAsState(initial = null)
    // The change handler is rebuilt on every recomposition from the nav controller and view model;
    // its behaviour comes from KickrRollrPowerMeterSelection.
    val onPowerMeterModeChanged = KickrRollrPowerMeterSelection(navController, viewModel)

    // The flows above are collected whatever the product type, and only the UI is skipped for
    // other products.
    if (viewModel.sensor.productType === ProductType.WAHOO_KICKR_ROLLR) {
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            WFHeader(
                text = stringResource(id = R.string.Power_meter),
                paddingValues = wfHeaderPadding(WahooTheme.dimens.verticalPaddingXLg),
            )
            WFCard(modifier = Modifier.fillMaxWidth()) {
                Column {
                    // A flat, square-cornered, unpadded button turns the whole power meter row
                    // into one tap target, while KickrRollrPowerMeterItem draws the row; the click
                    // handler comes from KickrRollrSelectPmAction.
                    WFButton(
                        style = WFButtonStyle.FLAT,
                        shape = RoundedCornerShape(0.dp),
                        contentPadding = PaddingValues(),
                        onClick = KickrRollrSelectPmAction(navController, viewModel),
                        content = { Column { KickrRollrPowerMeterItem(powerMeterState, context, powerMeterStdSensor) } }
                    )

                    WFDivider()

                    // checked is derived from the collected power meter, so a tap only hands the
                    // new value to the handler. The switch position changes once the flow emits,
                    // not at the tap itself.
                    WFTitleSwitchItem(
                        title = stringResource(id = R.string.ROLLR_Lock_to_single_pm),
                        checked = powerMeter != null,
                        onCheckedChange = onPowerMeterModeChanged)
                }
            }

            WFText(
                modifier = Modifier.padding(
                    start = WahooTheme.dimens.horizontalPadding,
                    top = 5.dp
                ),
                text = stringResource(id = R.string.ROLLR_Lock_to_single_pm_desc),
                fontSize = WahooTheme.font.size.fontSizeSm,
                fontWeight = WahooTheme.font.weight.fontWeightsMedium,
                color = WahooTheme.colors.textSecondary
            )
        }
    }
}

/**
 * Crank length and auto-calibration settings for the left pedal product type. The card shows the
 * current length string, and its chevron opens a picker whose start value is the stored length
 * snapped onto the 2.5 mm list.
 */
@Composable
private fun PowrlinkContent(
    modifier: Modifier = Modifier,
    model: WFSensorViewModel,
    state: WFDeviceDetailsViewState
) {
    val coroutineScope = rememberCoroutineScope()
    val connectionState by model.info.connectionState.collectAsState()
    // The State object is kept alongside the delegated value because PowrlinkVisibilityContent
    // takes the State itself.
    val autoCalibrationStateState = model.powrlink.isAutoCalibrationEnabled.collectAsState()
    val autoCalibrationState by autoCalibrationStateState
    val crankLengthMmState by model.powrlink.crankLengthMm.collectAsState()
    val crankLengthStringState by model.powrlink.crankLengthString.collectAsState()

    // Held with plain remember, so an open picker is not restored after the activity is recreated.
    val isShowingCrankLengthDialog = remember { mutableStateOf(false) }

    // Needs a connected sensor whose product type is the left pedal value; otherwise the whole
    // block, auto-calibration row included, animates out.
    WFAnimatedVisibility(
        visible = connectionState == HardwareConnectorEnums.SensorConnectionState.CONNECTED &&
            model.sensor.productType == ProductType.WAHOO_POWER_PEDALS_LEFT,
        modifier = modifier.fillMaxWidth()
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // The auto-calibration row stays hidden while that flow holds null. The trailing
            // (this) invokes the content returned by PowrlinkVisibilityContent with the current
            // visibility scope as its receiver.
            WFAnimatedVisibility(visible = autoCalibrationState != null) {
                PowrlinkVisibilityContent(autoCalibrationStateState, model, coroutineScope, state)(this)
            }
            WFCard(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = WahooTheme.dimens.verticalPaddingXLg)
            ) {
                Column(Modifier.padding(WahooTheme.dimens.horizontalPaddingXLg)) {
                    Text(
                        stringResource(id = R.string.Crank_length),
                        style = MaterialTheme.typography.h6,
                        textAlign = TextAlign.Start
                    )
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(top = WahooTheme.dimens.verticalPaddingXSm),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = crankLengthStringState,
                            style = MaterialTheme.typography.body1
                        )
                        // configure chevron
                        IconButton(onClick = {
                            isShowingCrankLengthDialog.value = true
                        }, modifier = Modifier.size(WahooTheme.dimens.minListItemHeight)) {
                            Icon(
                                painterResource(id = R.drawable.wf_settings_configure_right_chev),
                                "",
                                tint = Color.Black,
                                modifier = Modifier
                                    .width(7.dp)
                                    .height(12.dp)
                            )
                        }
                    }
                }
            }
        }
    }

    // The picker is composed outside the visibility block, so once opened it stays up even if the
    // section hides. Selecting an entry and dismissing both clear the flag.
    if (isShowingCrankLengthDialog.value) {
        // Labels come from the value's position in crankLengthPickerValues, and a value not in the
        // list falls back to its Float text. The start value clamps a stored length below 140 to
        // 140 and above 210 to 210; otherwise the search below picks an entry.
        WFPickerDialog(
            title = stringResource(id = R.string.Crank_length),
            label = { _, value -> crankLengthPickerLabels.getOrNull(crankLengthPickerValues.indexOf(value)) ?: value.toString() },
            value = (if (crankLengthMmState < crankLengthPickerValues.first()) {
                // overflow lower bound
                crankLengthPickerValues.first()
            } else if (crankLengthMmState > crankLengthPickerValues.last()) {
                // overflow upper bound
                crankLengthPickerValues.last()
            } else {
                // good range
                var retResult = crankLengthPickerValues.first()
                // Each pass adds 0.1 to the stored length and rounds it to a whole millimetre,
                // stopping at the first entry that equals that number or sits directly below it.
                // For example, 172.4 gives 173, which lies between 172.5 and 175, so 172.5 is
                // chosen; 170.0 gives 170 and matches 170 exactly; 171.0 gives 171, which falls
                // between 170 and 172.5, so 170 is chosen.
                for (index in crankLengthPickerValues.indices) {
                    val value = crankLengthPickerValues[index]
                    retResult = value
                    // The last entry has no upper neighbour, so it is never tested and simply
                    // remains in retResult when no earlier entry stopped the loop. For example,
                    // 209.9 rounds to 210, no earlier pair brackets it, and 210 is returned.
                    if (index != crankLengthPickerValues.size - 1) {
                        // between lowerBound and upperBound
                        val exactValue = (crankLengthMmState + 0.1).roundToInt().toFloat()
                        val betweenLowerAndUpperBound =
                            (exactValue > value && exactValue < crankLengthPickerValues[index + 1])
                        // Entries ending in .5 can never equal the whole-number exactValue, so
                        // only whole-millimetre entries match here; half-millimetre entries are
                        // reached through the bracket test.
                        val isClosest = exactValue == value
                        if (betweenLowerAndUpperBound || isClosest) {
                            break
                        }
                    }
                }
                // The found entry becomes the picker's initial selection. Picking an entry closes
                // the dialog and passes the Float to setCrankLength as a Double.
                retResult
            }),
            items = crankLengthPickerValues,
            onValueSelected = {
                isShowingCrankLengthDialog.value = false
                model.powrlink.setCrankLength(it.toDouble())
                               },
            onDismiss = { isShowingCrankLengthDialog.value = false }
        )
    }
}

// Small state readers that unwrap Compose State values for the configure screen's
// Powrlink, power smoothing, speed simulation, total odometer and wheel circumference sections.
internal fun powrlinkEnabled(state: State<Boolean?>): Boolean? = state.value

private fun powrlinkValue(state: State<Double>): Double = state.value

internal fun powrlinkName(state: State<String?>): String? = state.value

private fun powerSmoothingConnection(state: State<HardwareConnectorEnums.SensorConnectionState>): HardwareConnectorEnums.SensorConnectionState? = state.value

internal fun powerSmoothingEnabled(state: State<Boolean?>): Boolean? = state.value

private fun speedSimConnection(state: State<HardwareConnectorEnums.SensorConnectionState>): HardwareConnectorEnums.SensorConnectionState? = state.value

internal fun speedSimEnabled(state: State<Boolean?>): Boolean? = state.value

private fun totalOdometerConnection(state: State<HardwareConnectorEnums.SensorConnectionState>): HardwareConnectorEnums.SensorConnectionState? = state.value

/**
 * Typed as Any?, so it accepts a State holding any diagnostic data class; callers have to narrow
 * the result with is checks, as TotalOdometerContent does with its own reader.
 */
private fun totalOdometerValue(state: State<Any?>): Any? = state.value

private fun wheelCircumferenceConnection(state: State<HardwareConnectorEnums.SensorConnectionState>): HardwareConnectorEnums.SensorConnectionState? = state.value

private fun wheelCircumferenceFlag(state: State<Boolean>): Boolean = state.value

internal fun wheelCircumferenceValue(state: State<Double?>): Double? = state.value

/**
 * Switch card for taking power from an external ANT+ power meter, plus a dialog that asks for the
 * meter's ANT ID. A rejected feature write surfaces as an error snackbar through the screen state.
 */
@Composable
private fun AntPowerMeterContent(
    modifier: Modifier = Modifier,
    model: WFSensorViewModel,
    state: WFDeviceDetailsViewState,
) {
    val coroutineScope = rememberCoroutineScope()
    val connectionState by model.info.connectionState.collectAsState()
    // The State object is passed on to AntPowerMeterSwitchContent, together with the MutableState
    // flag that opens the dialog below.
    val kickrCfgAntPowerMeterEnabledState = model.kickrCfg.antPowerMeterEnabled.collectAsState()
    val kickrCfgAntPowerMeterEnabled by kickrCfgAntPowerMeterEnabledState

    val isShowingControlWPowerMeterModalState = remember { mutableStateOf(false) }
    var isShowingControlWPowerMeterModal by isShowingControlWPowerMeterModalState

    // The card stays hidden until the sensor is connected and the capability flow holds a non-null
    // value.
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
                AntPowerMeterSwitchContent(
                    kickrCfgAntPowerMeterEnabledState,
                    model,
                    isShowingControlWPowerMeterModalState
                )()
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
        // The field starts at "0" with a numeric keyboard. onConfirm closes the dialog first, then
        // ignores text that does not parse as an Int. For example, "12345" stores ID 12345 and
        // turns the feature on, while "abc" changes nothing. The ID is written before the feature
        // flag, and the snackbar is launched only when setKickrFeatureEnabled returns false.
        WFTextFieldDialog(
            keyboardType = KeyboardType.Number,
            title = stringResource(R.string.PowerMeterControl_Request),
            textFieldLabel = stringResource(R.string.ANT_ID),
            initialInput = "0",
            onConfirm = { id ->
                isShowingControlWPowerMeterModal = false
                id.toIntOrNull()?.let { antid ->
                    model.kickrCfg.setExternalAntDeviceId(antid)
                    // An ANT ID of 0 turns regulation from the external power meter off
                    if (!model.kickrCfg.setKickrFeatureEnabled(
                            KickrCfg.KickrFeature.REGULATE_POWER_FROM_ANT, antid != 0
                        )
                    ) {
                        // If the feature write returns false, an error snackbar shows instead. It
                        // is launched in the composition scope because it is suspending.
                        coroutineScope.launch { AntPowerMeterErrorSnackbar(state)(this) }
                    }
                }
            },
            onDismiss = {
                isShowingControlWPowerMeterModal = false
            }
        )
    }
}

/**
 * Card with the current front and rear gear info, shown only while connected to a product type
 * that passes isKickrBike(). The raw State objects and the visibility scope go to
 * BikeGearInfoItemContent, whose returned content is invoked at once.
 */
@Composable
private fun BikeGearInfoContent(
    modifier: Modifier = Modifier,
    model: WFSensorViewModel,
) {
    val connectionState by model.info.connectionState.collectAsState()
    val kickrBikeCurrentFrontGearInfo = model.bike.currentFrontGearInfo.collectAsState()
    val kickrBikeCurrentRearGearInfo = model.bike.currentRearGearInfo.collectAsState()
    WFAnimatedVisibility(
        connectionState == HardwareConnectorEnums.SensorConnectionState.CONNECTED && model.sensor.productType.isKickrBike(),
        modifier = modifier.fillMaxWidth()
    ) {
        WFCard(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = WahooTheme.dimens.verticalPaddingXLg)
        ) {
            BikeGearInfoItemContent(
                this@WFAnimatedVisibility,
                kickrBikeCurrentFrontGearInfo,
                kickrBikeCurrentRearGearInfo
            )()
        }
    }
}

// Draws the high-speed data section of the device details screen.
@Composable
private fun HighSpeedDataContent(
    modifier: Modifier = Modifier,
    viewModel: WFSensorViewModel,
    state: WFDeviceDetailsViewState
) {
    val coroutineScope = rememberCoroutineScope()
    val connectionStateState = viewModel.info.connectionState.collectAsState()
    val highSpeedDataEnabledState = viewModel.kickrCfg.highSpeedDataEnabled.collectAsState()
    // The hardware version is used both by the switch content and by the description choice below.
    val kickrHardwareVersionState = viewModel.info.hardwareVersion.collectAsState()

    // Hidden until connected and the high-speed data flag is non-null; null and false are treated
    // differently, since only null hides the card.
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
                // The switch content receives the States, the composition scope and the screen
                // state, and the content it returns is invoked immediately inside the card.
                HighSpeedDataSwitchContent(
                    highSpeedDataEnabledState,
                    viewModel,
                    kickrHardwareVersionState,
                    coroutineScope,
                    state,
                )()
            }
            WFText(
                modifier = Modifier.padding(start = WahooTheme.dimens.horizontalPadding, top = 5.dp),
                text = if (StdFeatureManager.isEnabled(StdFeatureType.BIKE_V2_RACE_MODE_BETA_FLAG)) {
                    // The description gets an extra sentence only when the race mode beta feature
                    // flag is on, a hardware version has been reported and isKickrBike22 returns
                    // true. With the flag off, or with an empty version string, only the base text
                    // shows.
                    when {
                        // The non-empty check runs first, so isKickrBike22 is consulted only after
                        // a hardware version has arrived; the two strings are joined with a single
                        // space.
                        kickrHardwareVersionState.value.isNotEmpty() && StdHardwareRevisionHelper.isKickrBike22(
                            viewModel.sensor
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

/**
 * Info card that is always shown. It holds a row that navigates through InfoNavigation, extra
 * content for the product type and hardware revisions listed below, and a Setup Guide link when
 * WFSetUpGuideUtils supports the sensor.
 */
@Composable
private fun InfoContent(
    modifier: Modifier = Modifier,
    model: WFSensorViewModel,
    state: WFDeviceDetailsViewState,
    controller: NavHostController
) {
    val activity = LocalActivity.current

    // Scope used for the Setup Guide link
    val scope = rememberCoroutineScope()

    WFCard(
        modifier = modifier.fillMaxWidth().padding(
            top = WahooTheme.dimens.verticalPaddingXLg,
        )
    ) {

        Column(
            verticalArrangement = Arrangement.Top,
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.Start
        ) {
            // A flat, square, unpadded button so that the whole icon row is the tap target; the
            // row itself is drawn by the content returned from InfoContentIconItem.
            WFButton(
                content = {
                    InfoContentIconItem(model)()
                },
                style = WFButtonStyle.FLAT,
                shape = RoundedCornerShape(0.dp),
                onClick = InfoNavigation(controller, model),
                contentPadding = PaddingValues(),
            )

            // Re-evaluated on each recomposition: one product type check plus four hardware
            // revision helpers, any one of which is enough to show the content.
            WFAnimatedVisibility(
                visible = (model.sensor.productType == ProductType.WAHOO_KICKR_ROLLR
                        || StdHardwareRevisionHelper.isKickr20(model.sensor)
                        || StdHardwareRevisionHelper.isKickr22(model.sensor)
                        || StdHardwareRevisionHelper.isKickr24(model.sensor)
                        || StdHardwareRevisionHelper.isKickrMove(model.sensor))
            ) {
                InfoContentVisibleContent(model, controller)(this)
            }

            // Setup Guide link
            if (WFSetUpGuideUtils.isSetupGuideSupported(activity, model.sensor)) {
                // The divider sits inside the condition, so it appears only together with the
                // link.
                WFDivider()
                // Click handling comes from InfoContentConnectAction, which receives the activity,
                // the remembered scope and the screen state.
                WFButton(
                    content = ComposableSingletonsWFDeviceDetailsConfigureViewKt.lambda_2,
                    style = WFButtonStyle.FLAT,
                    shape = RoundedCornerShape(0.dp),
                    onClick = InfoContentConnectAction(model, activity, scope, state),
                    contentPadding = PaddingValues(),
                )
            }
        }
    }
}

/**
 * Card for choosing the pace display unit, with its selection bottom sheet.
 */
@Composable
private fun PaceDisplayContent(
    modifier: Modifier = Modifier,
    model: WFSensorViewModel
) {
    val coroutineScope = rememberCoroutineScope()
    val connectionState by model.info.connectionState.collectAsState()
    val paceDisplayMetric by model.kickrRun.paceDisplayMetric.collectAsState()
    val shippingMode by model.kickrRun.shippingMode.collectAsState()
    var isShowingPaceDisplaySelection by remember { mutableStateOf(false) }

    // Requires a connected sensor, a known pace unit and shippingMode explicitly false; a null
    // shippingMode hides the card just as true does.
    WFAnimatedVisibility(
        visible = connectionState == HardwareConnectorEnums.SensorConnectionState.CONNECTED
                && paceDisplayMetric != null
                && shippingMode != null
                && shippingMode == false,
        modifier = modifier.fillMaxWidth()
    ) {
        WFCard(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = WahooTheme.dimens.verticalPaddingXLg)
        ) {
            // The button text follows the metric flag: true gives "min/km", and any other value
            // gives "min/mi".
            WFButton(
                style = WFButtonStyle.FLAT_BORDERED,
                text = if (paceDisplayMetric == true) "min/km" else "min/mi",
                modifier = Modifier.fillMaxWidth(),
                onClick = { isShowingPaceDisplaySelection = true }
            )
        }
    }

    if (isShowingPaceDisplaySelection) {
        // Remembered inside the condition, so it is dropped when the sheet closes and each opening
        // starts with a fresh sheet state.
        val sheetState = rememberWFModalBottomSheetDialogState(true)
        // The dismiss lambda is remembered once. It writes through the remembered MutableState
        // behind the delegated flag, so the same instance stays valid across recompositions.
        WFModalBottomSheetDialog(
            sheetState = sheetState,
            onDismissRequest = remember { { isShowingPaceDisplaySelection = false } }
        ) {
            WFPaceDisplaySelectionBottomSheetContent(
                viewModel = model,
                paceDisplayMetric = paceDisplayMetric == true
            ) {
                // The flag is cleared only after hide() finishes, and invokeOnCompletion also runs
                // if the hide is cancelled. Clearing it first would remove the sheet from
                // composition before its hide animation could run.
                coroutineScope.launch { sheetState.hide() }.invokeOnCompletion {
                    isShowingPaceDisplaySelection = false
                }
            }
        }
    }
}

/**
 * Button and caption for switching between single and dual pedal mode. Both texts flip on whether
 * the right pedal is paired, and the request itself comes from the handler that
 * PowrlinkAdvancedRequestModeSwitch returns.
 */
@Composable
private fun PowrlinkAdvancedContent(
    modifier: Modifier = Modifier,
    model: WFSensorViewModel
) {
    val isRightPowrlinkPaired by model.powrlink.isRightPedalPaired.collectAsState()
    WFCard(
        modifier = modifier
            .fillMaxWidth()
            .padding(top = WahooTheme.dimens.verticalPaddingXLg)
    ) {
        Column(
            modifier = Modifier.padding(
                horizontal = WahooTheme.dimens.horizontalPadding,
                vertical = WahooTheme.dimens.verticalPadding
            ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // CornerSize(50) is a percentage of the shape's size, so the button gets a pill shape.
            WFButton(
                style = WFButtonStyle.FLAT_BORDERED,
                shape = RoundedCornerShape(CornerSize(50)),
                text = stringResource(
                    if (isRightPowrlinkPaired) R.string.pp_sensor_details_switch_to_single
                    else R.string.pp_sensor_details_switch_to_dual
                ),
                modifier = Modifier.fillMaxWidth(),
                onClick = PowrlinkAdvancedRequestModeSwitch(model)
            )
            WFText(
                text = stringResource(
                    if (isRightPowrlinkPaired) R.string.pp_sensor_details_switch_to_single_desc
                    else R.string.pp_sensor_details_switch_to_dual_desc
                ),
                modifier = Modifier
                    .padding(top = WahooTheme.dimens.verticalPadding),
                color = WahooTheme.colors.textSecondary,
                fontSize = WahooTheme.font.size.fontSizeSm
            )
        }
    }
}

/**
 * Power smoothing switch card with its description, hidden until connected and the smoothing flag
 * is non-null. The switch content receives the State, a composition scope and the screen state,
 * and the content it returns is invoked at once.
 */
@Composable
private fun PowerSmoothingContent(
    modifier: Modifier = Modifier,
    model: WFSensorViewModel,
    state: WFDeviceDetailsViewState,
) {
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
                PowerSmoothingSwitchContent(
                    smoothEnabled,
                    model,
                    coroutineScope,
                    state,
                )()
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


/**
 * Same layout as PowerSmoothingContent, driven by simEnabled. Here SpeedSimSwitch is called
 * directly as a composable instead of returning content to invoke.
 */
@Composable
private fun SpeedSimContent(
    modifier: Modifier = Modifier,
    model: WFSensorViewModel,
    state: WFDeviceDetailsViewState,
) {
    val coroutineScope = rememberCoroutineScope()
    val connectionState = model.info.connectionState.collectAsState()
    val simEnabled = model.kickrCfg.simEnabled.collectAsState()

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
                SpeedSimSwitch(
                    simEnabled,
                    model,
                    coroutineScope,
                    state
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

// Heart-rate guides card for Tickr and Trackr sensors, with a bottom sheet for the Tickr LED guide.
@Composable
private fun TickrAndTrackrHRGuidesContent(
    modifier: Modifier = Modifier,
    model: WFSensorViewModel,
    controller: NavHostController
) {
    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current
    // The flag is owned here and handed to TickrAndTrackrHRGuidesColumn; the LED sheet below is
    // composed whenever it is true.
    val isShowingTickrLedModal = remember { mutableStateOf(false) }

    // Shown for the Trackr HR and for every Tickr except the Tickr Fit.
    WFAnimatedVisibility(
        visible = model.sensor.productType == ProductType.WAHOO_TRACKR_HR || (model.sensor.productType.isTickr() && model.sensor.productType != ProductType.WAHOO_TICKR_FIT),
        modifier = modifier.fillMaxWidth()
    ) {

        WFCard(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = WahooTheme.dimens.verticalPaddingXLg)
        ) {

            TickrAndTrackrHRGuidesColumn(
                viewModel = model,
                navController = controller,
                context = context,
                isShowingTickrLedModal = isShowingTickrLedModal
            )

        }
    }

    // The sheet state is remembered inside the condition, so each opening starts fresh. An outside
    // dismiss clears the flag at once, while closing from the content goes through
    // HideTickrLedModalSheet, which gets the sheet state, scope and flag.
    if (isShowingTickrLedModal.value) {
        val sheetState = rememberWFModalBottomSheetDialogState()
        WFModalBottomSheetDialog(
            onDismissRequest = { isShowingTickrLedModal.value = false },
            sheetState = sheetState,
        ) {
            WFTickr2LedBottomSheetContent(
                onClose = HideTickrLedModalSheet(
                    sheetState, coroutineScope, isShowingTickrLedModal
                )
            )
        }
    }
}

/**
 * Lifetime distance card. It shows whenever the sensor is connected and the diagnostic data is
 * non-null, so a data type not matched below still shows the card, with an empty distance and the
 * default description.
 */
@Composable
private fun TotalOdometerContent(
    modifier: Modifier = Modifier,
    model: WFSensorViewModel
) {
    val connectionState = model.info.connectionState.collectAsState()
    val diagnosticData = model.kickrAdvanced.diagnosticData.collectAsState()

    // Converts the trainer's revolution counter to a formatted distance; empty for unknown data
    fun dist(): String {
        // For the ...DiagnosticDataKickr class, wheel revolutions are multiplied by 2.136, so 1000
        // revolutions give 2136.0. For both bike classes, crank revolutions are divided by 186.4
        // and multiplied by 1000, so 1864 revolutions give 10000.0. The number then goes to
        // fmtDistance with the "[v][u]" template.
        return when (val data = totalOdometerDiagnosticData(diagnosticData)) {
            is CruxAdvancedTrainerDiagnosticDataKickr -> {
                val rev = data.wheelRevolutions
                rev * 2.136
            }

            is CruxAdvancedTrainerDiagnosticDataKickrBike -> {
                val rev = data.crankRevolutions
                rev / 186.4 * 1000
            }

            is CruxAdvancedTrainerDiagnosticDataKickrBikeShift -> {
                val rev = data.crankRevolutions
                rev / 186.4 * 1000
            }

            else -> {
                null
            }
        }?.let { it ->
            StdFormatter.get().fmtDistance(
                it,
                // distance unit codes: 11 for metric, 12 otherwise
                if (StdCfgUser.isMetric_SpeedDistance()) 11
                else 12,
                "[v][u]"
            )
        } ?: ""
    }

    // Built from the reader functions rather than .value; the reads still happen during
    // composition, so a change in either flow recomposes this function.
    val showOdo = totalOdometerConnectionState(
        connectionState
    ) == HardwareConnectorEnums.SensorConnectionState.CONNECTED &&
            totalOdometerDiagnosticData(
                diagnosticData
            ) != null

    WFAnimatedVisibility(
        visible = showOdo,
        modifier = modifier
            .fillMaxWidth()
    ) {
        // Computed inside the visibility content, so it is recalculated each time that content
        // recomposes.
        val mileageText = dist()

        Column(
            modifier = Modifier.padding(top = WahooTheme.dimens.verticalPaddingXLg),
            verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
        ) {
            WFCard(
                modifier = Modifier
                    .fillMaxWidth()
            ) {
                OdometerDetailItem(mileageText)
            }

            // Both bike classes share the bike description; the trainer class and any other type
            // get the default text.
            val descr = when (totalOdometerDiagnosticData(diagnosticData)) {
                is CruxAdvancedTrainerDiagnosticDataKickr -> stringResource(R.string.kickr_lifetime_odometer_dist_desc)
                is CruxAdvancedTrainerDiagnosticDataKickrBike -> stringResource(R.string.kickr_lifetime_odometer_dist_desc_bike)
                is CruxAdvancedTrainerDiagnosticDataKickrBikeShift -> stringResource(R.string.kickr_lifetime_odometer_dist_desc_bike)
                else -> stringResource(R.string.kickr_lifetime_odometer_dist_desc)
            }

            WFText(
                modifier = Modifier.padding(
                    start = WahooTheme.dimens.horizontalPadding,
                    top = 5.dp
                ),
                text = descr,
                color = WahooTheme.colors.textSecondary,
                fontSize = WahooTheme.font.size.fontSizeSm,
                fontWeight = WahooTheme.font.weight.fontWeightsMedium
            )
        }
    }
}

/**
 * Returns the connection state held by the State; TotalOdometerContent compares it with CONNECTED
 * to gate the odometer card.
 */
private fun totalOdometerConnectionState(
    connectionState: State<HardwareConnectorEnums.SensorConnectionState>
): HardwareConnectorEnums.SensorConnectionState {
    return connectionState.value
}

/**
 * Returns the diagnostic data unchanged as Any?; null hides the odometer card, and any other value
 * is narrowed by is checks.
 */
private fun totalOdometerDiagnosticData(
    diagnosticData: State<Any?>
): Any? {
    return diagnosticData.value
}

/**
 * Wheel circumference card, shown only when connected, when the trainer reports support and when a
 * circumference value is known.
 */
@Composable
private fun WheelCircumferenceContent(
    modifier: Modifier = Modifier,
    model: WFSensorViewModel,
    controller: NavHostController
) {
    val connectionState = model.info.connectionState.collectAsState()
    val itemsEnabled = model.kickrAdvanced.wheelCircumferenceSupported.collectAsState()
    val circumferenceM = model.kickrAdvanced.wheelCircumferenceM.collectAsState()

    // Local function that combines the three gating reads in one place; since every read is a
    // snapshot read during composition, a change in any of the three recomposes this function.
    fun isEnabled(): Boolean {
        return wheelCircumferenceConnectionState(
            connectionState
        ) == HardwareConnectorEnums.SensorConnectionState.CONNECTED &&
                wheelCircumferenceSupported(itemsEnabled) &&
                wheelCircumferenceM(circumferenceM) != null
    }

    WFAnimatedVisibility(
        visible = isEnabled(),
        modifier = modifier
            .fillMaxWidth()
    ) {
        WFCard(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = WahooTheme.dimens.verticalPaddingXLg)
        ) {
            // Reads the value again instead of relying on isEnabled. If it is null while the
            // content is still composed, ?.let leaves the card empty instead of passing null to
            // WheelCircumferenceButton.
            wheelCircumferenceM(circumferenceM)?.let {
                WheelCircumferenceButton(controller, model, it)
            }
        }
    }
}

private fun wheelCircumferenceConnectionState(
    connectionState: State<HardwareConnectorEnums.SensorConnectionState>
): HardwareConnectorEnums.SensorConnectionState {
    return connectionState.value
}

private fun configureViewConnectionState(
    connectionState: State<HardwareConnectorEnums.SensorConnectionState>
): HardwareConnectorEnums.SensorConnectionState {
    return connectionState.value
}

private fun wfFlagEnabled(
    flag: State<Boolean>
): Boolean {
    return flag.value
}

/**
 * Plain Boolean rather than nullable, so an unsupported trainer shows up as false, and isEnabled
 * requires true here.
 */
private fun wheelCircumferenceSupported(
    supported: State<Boolean>
): Boolean {
    return supported.value
}

/**
 * Public, unlike most readers in this file. A null result hides the wheel circumference card and
 * skips its button.
 */
fun wheelCircumferenceM(
    circumferenceM: State<Double?>
): Double? {
    return circumferenceM.value
}

/**
 * The remaining readers each return their State's current value unchanged. Read during
 * composition, they subscribe the caller to changes, and the nullable ones pass null straight
 * through without a default.
 */
private fun paceEnabledFlag(
    enabledFlag: State<Boolean?>
): Boolean? {
    return enabledFlag.value
}

private fun paceConnectionState(
    connectionState: State<HardwareConnectorEnums.SensorConnectionState>
): HardwareConnectorEnums.SensorConnectionState {
    return connectionState.value
}

fun paceEnabled(
    paceEnabledFlag: State<Boolean?>
): Boolean? {
    return paceEnabledFlag.value
}

private fun highSpeedConnectionState(
    connectionState: State<HardwareConnectorEnums.SensorConnectionState>
): HardwareConnectorEnums.SensorConnectionState {
    return connectionState.value
}

fun highSpeedEnabled(
    enabledFlag: State<Boolean?>
): Boolean? {
    return enabledFlag.value
}

/**
 * Returns the held text or null; no fallback string is substituted.
 */
fun highSpeedText(
    text: State<String?>
): String? {
    return text.value
}

private fun powrlinkConnectionState(
    connectionState: State<HardwareConnectorEnums.SensorConnectionState>
): HardwareConnectorEnums.SensorConnectionState {
    return connectionState.value
}

private fun powrlinkAdvancedEnabled(
    enabledFlag: State<Boolean>
): Boolean {
    return enabledFlag.value
}

private fun bikeGearConnectionState(
    connectionState: State<HardwareConnectorEnums.SensorConnectionState>
): HardwareConnectorEnums.SensorConnectionState {
    return connectionState.value
}

fun bikeGearName(
    text: State<String?>
): String? {
    return text.value
}

fun bikeGearDetail(
    text: State<String?>
): String? {
    return text.value
}

private fun antPowerConnectionState(
    connectionState: State<HardwareConnectorEnums.SensorConnectionState>
): HardwareConnectorEnums.SensorConnectionState {
    return connectionState.value
}

fun antPowerEnabled(
    enabledFlag: State<Boolean?>
): Boolean? {
    return enabledFlag.value
}

/**
 * Returns the StdSensor held by the State, or null when the State holds none.
 */
fun kickrRollrSensor(
    it: State<StdSensor?>
): StdSensor? {
    return it.value
}

/**
 * Same as kickrRollrSensor, for a State that holds a StdRemoteSensor.
 */
fun kickrRollrRemoteSensor(
    it: State<StdRemoteSensor?>
): StdRemoteSensor? {
    return it.value
}
