/*
 * Renders the device details header: the sensor icon, its display name and a status row. Each
 * piece of text and status comes from flows on WFSensorViewModel, collected as Compose state, so
 * each new value recomposes only what reads it. WFDeviceDetailsHeaderView lays out the icon and
 * title and writes the title's measured position into the shared WFDeviceDetailsViewState. It
 * hands connection, signal and battery display to SensorStatusContent. Repeated taps on the icon
 * advance a remembered counter that can start a firmware version fetch and, on the tenth tap, open
 * a bottom sheet.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.ralrevio.compose.R
import com.ralrevio.compose.extensions.noRippleClickable
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFAnimatedVisibility
import com.ralrevio.compose.ui.WFModalBottomSheetDialog
import com.ralrevio.compose.ui.WFSignalStrengthView
import com.ralrevio.compose.ui.WFText
import com.ralrevio.compose.ui.rememberWFModalBottomSheetDialogState
import com.ralrevio.compose.util.AnimationDefaults
import com.ralrevio.compose.util.WFProductTypeResources
import com.ralrevio.connector.HardwareConnectorEnums.SensorConnectionState
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.crux.data_types.CruxAppProfileType
import com.ralrevio.fitness.ui.state.WFDeviceDetailsViewState
import com.ralrevio.fitness.ui.view.WFDeviceBatteryContent
import com.ralrevio.fitness.ui.view.WFEasterEggBottomSheetContent
import com.ralrevio.fitness.viewmodel.WFSensorViewModel
import com.ralrevio.support.database.StdCfgApp
import com.ralrevio.support.stdprocessors.StdFirmwareVersionProcessor

@Composable
fun WFDeviceDetailsHeaderView(
    modifier: Modifier = Modifier,
    viewModel: WFSensorViewModel,
    state: WFDeviceDetailsViewState,
    navController: NavHostController
) {
    // This scope is tied to this composable's place in the composition and is passed to the sheet
    // content, so coroutines launched there are cancelled when the header leaves the composition.
    val coroutineScope = rememberCoroutineScope()

    val name by viewModel.info.displayName.collectAsState()
    val isMultiSensor by viewModel.info.isMultiSensor.collectAsState()

    // The tap counter survives recomposition but starts again from zero if the header leaves the
    // composition and comes back.
    val secretKickr30Clicks = remember { mutableIntStateOf(0) }

    // Destructured into value and setter; the dismiss callback and the sheet's own close callback
    // both go through the same setter to hide the sheet.
    val (isShowingEasterEggModal, setIsShowingEasterEggModal) = remember {
         mutableStateOf(false)
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The icon, and the spacer under it, are only laid out when the product type resource is
        // not the generic icon; for a generic sensor the name sits at the top of the column.
        if (!WFProductTypeResources.getIconOneAppIsGeneric(viewModel.sensor)) {
            Image(
                modifier = Modifier
                    .size(120.dp)
                    .noRippleClickable {
                        // Trace: taps one and two only count, the third may start the version
                        // fetch, and the tenth resets the counter to zero and opens the sheet. The
                        // next tap is therefore the first of a new cycle, so the third-tap check
                        // fires again in every cycle.
                        secretKickr30Clicks.intValue += 1
                        // The equality test means the fetch is requested on exactly the third tap
                        // of a cycle, and only when the app profile passes
                        // CruxAppProfileType.isAlphaPlus; on any other profile the taps still
                        // count toward the sheet.
                        if (secretKickr30Clicks.intValue == 3 && CruxAppProfileType.isAlphaPlus(
                                StdCfgApp.getAppProfile(null)
                            )
                        ) {
                            // If the sensor has no StdFirmwareVersionProcessor, the safe call
                            // skips the fetch with no error.
                            viewModel.sensor
                                .getProcessor<StdFirmwareVersionProcessor>(StdFirmwareVersionProcessor::class.java)
                                ?.checkFetchAvailableVersions()
                        }

                        // A count above nine is reached on the tenth tap. Resetting before showing
                        // the sheet keeps the counter from growing while the sheet is open.
                        if (secretKickr30Clicks.intValue > 9) {
                            secretKickr30Clicks.intValue = 0
                            setIsShowingEasterEggModal(true)
                        }
                    },
                painter = painterResource(
                    WFProductTypeResources.getIconOneApp(
                        viewModel.sensor,
                        isMultiSensor
                    )
                ),
                contentDescription = name,
                colorFilter = if (WFProductTypeResources.getIconOneAppIsGeneric(viewModel.sensor)) {
                    ColorFilter.tint(WahooTheme.colors.textSecondary)
                } else {
                    null
                }
            )
            Spacer(modifier = Modifier.size(WahooTheme.dimens.verticalPaddingMd))
        }

        WFText(
            modifier = Modifier.onGloballyPositioned {
                // On every layout pass this records the title's top edge relative to the root and
                // its height in pixels into the shared view state, so whatever reads that state
                // sees current values after each layout.
                state.titlePositionY = it.positionInRoot().y
                state.titleHeight = it.size.height.toFloat()
            },
            text = name,
            fontWeight = WahooTheme.font.weight.fontWeightsMedium,
            fontSize = WahooTheme.font.size.fontSize2xl
        )

        Spacer(modifier = Modifier.size(WahooTheme.dimens.verticalPaddingMd))

        SensorStatusContent(
            model = viewModel,
            displayName = name
        )
    }

    if (isShowingEasterEggModal) {
        // Remembered inside the conditional, so a fresh sheet state is created each time the sheet
        // opens and is discarded once the flag goes false.
        val sheetState = rememberWFModalBottomSheetDialogState()

        WFModalBottomSheetDialog(
            onDismissRequest = {
                setIsShowingEasterEggModal(false)
            },
            sheetState = sheetState
        ) {
            WFEasterEggBottomSheetContent(
                viewModel = viewModel,
                sheetState = sheetState,
                navController = navController,
                scope = coroutineScope,
                scaffoldState = state.scaffoldState,
                onClose = {
                    setIsShowingEasterEggModal(false)
                }
            )
        }
    }
}

/**
 * Builds the status line: a signal or Wi-Fi indicator, a status label and battery readouts. One
 * battery is shown inline on the same row; more than one gets its own row underneath. With no
 * batteries, neither appears.
 */
@Composable
private fun SensorStatusContent(
    modifier: Modifier = Modifier,
    model: WFSensorViewModel,
    displayName: String
) {
    val connectionState by model.info.connectionState.collectAsState()
    val healthCheckState by model.info.healthCheckState.collectAsState()
    val isTnpConnection by model.info.isTnpConnection.collectAsState()
    val rssi by model.info.rssi.collectAsState()
    val batteries by model.batteryInfo.batteries.collectAsState()

    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(
            modifier = Modifier.animateContentSize(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // Signal indicator is hidden while the health check reports the sensor as not found
            WFAnimatedVisibility(
                visible = healthCheckState != 2,
                enter = AnimationDefaults.defaultEnterHorizontalAnimatedVisibility(),
                exit = AnimationDefaults.defaultExitHorizontalAnimatedVisibility()
            ) {
                Row(
                    verticalAlignment = Alignment.Top
                ) {
                    // A TNP connection shows a fixed tinted Wi-Fi icon instead of the RSSI-based
                    // signal bars.
                    if (isTnpConnection) {
                        Image(
                            modifier = Modifier.size(WahooTheme.dimens.iconSizeSm),
                            painter = painterResource(id = R.drawable.ic_wifi),
                            contentDescription = displayName,
                            colorFilter = ColorFilter.tint(WahooTheme.colors.successMain)
                        )
                    } else {
                        WFSignalStrengthView(rssi = rssi)
                    }

                    Spacer(modifier = Modifier.size(WahooTheme.dimens.listItemSpacing))
                }
            }

            // The branches are tested in order, so DISCONNECTED beats every health check value.
            // For example, a CONNECTED sensor with health check state 1 shows the searching text,
            // and one with state 0 shows Connecting.
            WFText(
                text = when {
                    connectionState == SensorConnectionState.DISCONNECTED -> {
                        stringResource(R.string.Disconnected)
                    }
                    healthCheckState == 2 -> {
                        stringResource(R.string.system_health_check_sensor_not_found)
                    }
                    healthCheckState == 1 -> {
                        stringResource(R.string.system_health_check_sensor_searching)
                    }
                    // Health check state 0 and a CONNECTING connection share the Connecting label;
                    // any state not matched above, DISCONNECTED included, ends at the Disconnected
                    // text.
                    healthCheckState == 0 ||
                            connectionState == SensorConnectionState.CONNECTING -> {
                        stringResource(R.string.Connecting)
                    }
                    connectionState == SensorConnectionState.CONNECTED -> {
                        stringResource(R.string.Connected)
                    }
                    connectionState == SensorConnectionState.DISCONNECTING -> {
                        stringResource(R.string.Disconnecting)
                    }
                    else -> stringResource(R.string.Disconnected)
                },
                color = WahooTheme.colors.textSecondary,
                fontWeight = WahooTheme.font.weight.fontWeightsMedium,
                fontSize = WahooTheme.font.size.fontSizeLg
            )

            // The inline readout shows only while connected with exactly one battery. firstOrNull
            // keeps the content empty if the list changes to empty while the exit animation is
            // still running.
            WFAnimatedVisibility(
                visible = connectionState == SensorConnectionState.CONNECTED && batteries.isNotEmpty() && batteries.size == 1,
            ) {
                batteries.firstOrNull()?.let { batteryInfo ->
                    WFDeviceBatteryContent(
                        modifier = Modifier.padding(start = WahooTheme.dimens.listItemSpacing),
                        batteryPercent = batteryInfo.percent,
                        batteryLevel = batteryInfo.level,
                        isBatteryCharging = batteryInfo.isCharging
                    )
                }
            }
        }

        // Two or more batteries move to a separate row below, spaced evenly; the single-battery
        // inline view and this row are never visible together.
        WFAnimatedVisibility(
            visible = connectionState == SensorConnectionState.CONNECTED && batteries.size > 1
        ) {
            Row(
                modifier = Modifier.padding(top = WahooTheme.dimens.verticalPaddingMd),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(WahooTheme.dimens.listItemSpacing)
            ) {
                batteries.forEachIndexed { index, batteryInfo ->
                    WFDeviceBatteryContent(
                        batteryPercent = batteryInfo.percent,
                        batteryLevel = batteryInfo.level,
                        isBatteryCharging = batteryInfo.isCharging,
                        percentagePrefix = if (model.sensor.productType == ProductType.WAHOO_POWER_PEDALS_LEFT) {
                            // Only for the WAHOO_POWER_PEDALS_LEFT product type, index 0 gets the
                            // Left prefix and every later index the Right prefix, each followed by
                            // a space. Any other product type passes null, so no prefix is shown.
                            if (index == 0) {
                                "${stringResource(R.string.Left_battery_percent_prefix)} "
                            } else {
                                "${stringResource(R.string.Right_battery_percent_prefix)} "
                            }
                        } else {
                            null
                        }
                    )
                }
            }
        }
    }
}
