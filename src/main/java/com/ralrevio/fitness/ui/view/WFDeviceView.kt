/*
 * Builds the Compose list row that shows one sensor device, along with its status, its battery and
 * an optional linked climb sensor. The StdSensor entry point gets or creates a WFSensorViewModel
 * and passes it to the view-model overload. That overload wraps everything in a card, adds
 * swipe-to-forget only for paired sensors, and picks the paired or unpaired row, followed by the
 * remote-sensor row. The paired row and its helpers read StateFlows from the view model's info,
 * battery, kickr, bike and kickrRun groups, and derive text, colours and icons from them on each
 * recomposition. The unpaired row and other callers render through the stateless
 * WFBasicDeviceView. Battery chips come from WFDeviceBatteryContent.
 */
package com.ralrevio.fitness.ui.view

import androidx.compose.animation.Crossfade
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.ralrevio.compose.R
import com.ralrevio.compose.extensions.noRippleClickable
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFAnimatedVisibility
import com.ralrevio.compose.ui.WFBatteryView
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFButtonStyle
import com.ralrevio.compose.ui.WFCard
import com.ralrevio.compose.ui.WFDivider
import com.ralrevio.compose.ui.WFSignalStrengthView
import com.ralrevio.compose.ui.WFSwipeToDismiss
import com.ralrevio.compose.ui.WFSwipeToDismissActionConfig
import com.ralrevio.compose.ui.WFText
import com.ralrevio.compose.util.WFProductTypeResources
import com.ralrevio.compose.util.WFViewModelLifecycleHandler
import com.ralrevio.connector.HardwareConnectorEnums
import com.ralrevio.connector.capabilities.Battery
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.fitness.viewmodel.WFSensorViewModel
import com.ralrevio.support.resources.ProductTypeResources
import com.ralrevio.support.stdprocessors.StdRemoteSensor
import com.ralrevio.support.stdsensors.StdSensor

/**
 * A view representing a basic device.
 *
 * @param sensor The sensor to display; a `WFSensorViewModel` is created for it.
 * @param backgroundColor The background color of the view.
 * @param buttonStyle The style of the button.
 * @param border The border of the view.
 * @param shape The shape of the view.
 * @param productIconSize The size of the product icon.
 * @param genericProductIconPadding The padding of the generic product icon.
 * @param elevation The elevation of the view.
 * @param displayIndicator if the indicator arrow should be displayed
 * @param displayRemoteSensors if the remote sensor associated with this sensor should be displayed (if a remote sensor exists).
 * @param onRemoteSensorClick A callback function to be called when details of the remote sensor are taped (only applies if a remote sensor exists).
 * @param onClick A callback function to be called when the view is clicked
 */
@Composable
fun WFDeviceView(
    modifier: Modifier = Modifier,
    sensor: StdSensor,
    backgroundColor: Color = WahooTheme.colors.backgroundPaperElevation4,
    buttonStyle: WFButtonStyle = WFButtonStyle.LIST_ITEM,
    border: BorderStroke? = null,
    shape: RoundedCornerShape = RoundedCornerShape(WahooTheme.dimens.cornerRadius),
    productIconSize: Dp = 64.dp,
    genericProductIconPadding: Dp = 12.dp,
    elevation: Dp = WahooTheme.dimens.cardElevation,
    displayIndicator: Boolean = true,
    enableSwipeToDismiss: Boolean = true,
    onSwipeToDismiss: () -> Unit = {},
    displayRemoteSensors: Boolean = true,
    onRemoteSensorClick: (StdRemoteSensor) -> Unit = {},
    onClick: () -> Unit,
) {
    // The view model is stored under a key built from the sensor name, so the factory lambda runs
    // only when no view model exists yet for that key in the current ViewModelStoreOwner. Later
    // recompositions, and any other sensor with the same name, get the same instance back, and the
    // sensor passed in on those later calls is not used to rebuild it. For example, a sensor named
    // "HRM" maps to the key "WFDeviceView-HRM".
    val viewModel: WFSensorViewModel =
        viewModel(key = "WFDeviceView-${sensor.name}") { WFSensorViewModel(sensor) }
    // The view model is handed to WFViewModelLifecycleHandler as a one-element list before the row
    // is drawn.
    WFViewModelLifecycleHandler(viewModels = listOf(viewModel))
    // Every layout and callback parameter is forwarded unchanged, so the defaults here must match
    // the view-model overload's defaults to keep both entry points looking the same.
    WFDeviceView(
        modifier = modifier,
        viewModel = viewModel,
        backgroundColor = backgroundColor,
        buttonStyle = buttonStyle,
        border = border,
        shape = shape,
        productIconSize = productIconSize,
        genericProductIconPadding = genericProductIconPadding,
        elevation = elevation,
        displayIndicator = displayIndicator,
        enableSwipeToDismiss = enableSwipeToDismiss,
        onSwipeToDismiss = onSwipeToDismiss,
        displayRemoteSensors = displayRemoteSensors,
        onRemoteSensorClick = onRemoteSensorClick,
        onClick = onClick,
    )
}

/**
 * Renders a device row from an existing view model. This overload suits callers that own the view
 * model's lifetime themselves. The card supplies the shape, border, elevation and background, and
 * the pairing state decides both whether swipe-to-forget is offered and which row layout is drawn.
 */
@Composable
fun WFDeviceView(
    modifier: Modifier = Modifier,
    viewModel: WFSensorViewModel,
    backgroundColor: Color = WahooTheme.colors.backgroundPaperElevation4,
    buttonStyle: WFButtonStyle = WFButtonStyle.LIST_ITEM,
    border: BorderStroke? = null,
    shape: RoundedCornerShape = RoundedCornerShape(WahooTheme.dimens.cornerRadius),
    productIconSize: Dp = 64.dp,
    genericProductIconPadding: Dp = 12.dp,
    elevation: Dp = WahooTheme.dimens.cardElevation,
    displayIndicator: Boolean = true,
    enableSwipeToDismiss: Boolean = true,
    onSwipeToDismiss: () -> Unit = {},
    displayRemoteSensors: Boolean = true,
    onRemoteSensorClick: (StdRemoteSensor) -> Unit = {},
    onClick: () -> Unit,
) {
    // Collected as Compose state, so a pairing change recomposes the card and can add or remove
    // the swipe wrapper and switch between the paired and unpaired layouts.
    val isPaired by viewModel.info.isPaired.collectAsState()
    WFCard(
        modifier = modifier.fillMaxWidth(),
        backgroundColor = backgroundColor,
        border = border,
        elevation = elevation,
        shape = shape,
    ) {
        // Swipe-to-forget is offered only when the caller enables it and the sensor is currently
        // paired. If either is false, the else branch draws the same column without the swipe
        // wrapper.
        if (enableSwipeToDismiss && isPaired) {
            // The end action shows a delete icon and the "Forget" label in the error colours, and
            // it calls onSwipeToDismiss. The positional flags are passed as they stand to
            // WFSwipeToDismissActionConfig.
            WFSwipeToDismiss(
                endActionsConfig = WFSwipeToDismissActionConfig(
                    0.4f,
                    Icons.Default.Delete,
                    WahooTheme.colors.errorContrast,
                    stringResource(com.ralrevio.fitness.R.string.Forget),
                    WahooTheme.colors.errorMain,
                    false,
                    false,
                    false,
                    false,
                    onSwipeToDismiss,
                ),
                backgroundCornerRadius = 0.dp,
                content = {
                    Column {
                        // The button is flat, square-cornered and unpadded, so the enclosing
                        // card's shape and elevation frame the whole row, and the row content
                        // supplies its own padding.
                        WFButton(
                            modifier = Modifier.fillMaxWidth(),
                            style = buttonStyle,
                            shape = RoundedCornerShape(0.dp),
                            elevation = 0.dp,
                            contentPadding = PaddingValues(),
                            onClick = onClick,
                            content = {
                                if (isPaired) {
                                    WFPairedDeviceView(
                                        modifier = Modifier.fillMaxWidth(),
                                        viewModel = viewModel,
                                        productIconSize = productIconSize,
                                        genericProductIconPadding = genericProductIconPadding,
                                        displayIndicator = displayIndicator,
                                    )
                                } else {
                                    UnpairedDeviceView(
                                        modifier = Modifier.fillMaxWidth(),
                                        viewModel = viewModel,
                                        productIconSize = productIconSize,
                                        genericProductIconPadding = genericProductIconPadding,
                                        displayIndicator = displayIndicator,
                                    )
                                }
                            })

                        // The remote-sensor row sits under the main button inside the same column,
                        // so it is swiped together with the device row.
                        RemoteSensorContent(
                            viewModel = viewModel,
                            backgroundColor = backgroundColor,
                            displayRemoteSensors = displayRemoteSensors,
                            buttonStyle = buttonStyle,
                            onRemoteSensorClick = onRemoteSensorClick
                        )
                    }
                },
            )
        } else {
            // This non-swipe branch mirrors the swipe branch's column. Keep the two in step when
            // the row layout changes.
            Column {
                WFButton(
                    modifier = Modifier.fillMaxWidth(),
                    style = buttonStyle,
                    shape = RoundedCornerShape(0.dp),
                    elevation = 0.dp,
                    contentPadding = PaddingValues(),
                    onClick = onClick,
                    content = {
                        if (isPaired) {
                            WFPairedDeviceView(
                                modifier = Modifier.fillMaxWidth(),
                                viewModel = viewModel,
                                productIconSize = productIconSize,
                                genericProductIconPadding = genericProductIconPadding,
                                displayIndicator = displayIndicator,
                            )
                        } else {
                            UnpairedDeviceView(
                                modifier = Modifier.fillMaxWidth(),
                                viewModel = viewModel,
                                productIconSize = productIconSize,
                                genericProductIconPadding = genericProductIconPadding,
                                displayIndicator = displayIndicator,
                            )
                        }
                    })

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
}

/**
 * Draws the full status row for a paired sensor from many view-model flows. showHealthCheckErrors,
 * showBatteryStatus and showStatusText each hide one optional piece. on10xTap, when given, makes
 * the product icon count taps and fire after ten of them.
 */
@Composable
fun WFPairedDeviceView(
    modifier: Modifier = Modifier,
    viewModel: WFSensorViewModel,
    productIconSize: Dp = 64.dp,
    genericProductIconPadding: Dp = 12.dp,
    showHealthCheckErrors: Boolean = true,
    showBatteryStatus: Boolean = true,
    showStatusText: Boolean = true,
    displayIndicator: Boolean = true,
    on10xTap: (() -> Unit)? = null,
) {
    // Each flow is collected separately, so a change in any one recomposes this row. Battery,
    // connection and health data drive several derived values below.
    val batteries by viewModel.batteryInfo.batteries.collectAsState()
    val connectionState by viewModel.info.connectionState.collectAsState()
    val displayName by viewModel.info.displayName.collectAsState()
    val healthCheckState by viewModel.info.healthCheckState.collectAsState()
    val isMultiSensor by viewModel.info.isMultiSensor.collectAsState()
    val isTnpConnection by viewModel.info.isTnpConnection.collectAsState()
    val rssi by viewModel.info.rssi.collectAsState()
    val isFirmwareUpgradeRequired by viewModel.info.isFirmwareUpgradeRequired.collectAsState()

    // CONNECTING counts as connected here. That lets the signal strength show while a connection
    // is still being set up.
    val isConnected =
        connectionState == HardwareConnectorEnums.SensorConnectionState.CONNECTED || connectionState == HardwareConnectorEnums.SensorConnectionState.CONNECTING
    // Health check state 1 means the sensor is being searched for, 2 that it was not found
    val displaySignalStrength =
        if (healthCheckState != 0 && (healthCheckState == 1 || healthCheckState == 2)) false else isConnected

    // Held with remember, so the tap count survives recomposition but resets to zero when this row
    // leaves the composition.
    val clickCount10x = remember { mutableIntStateOf(0) }

    // The name fades to the disabled colour only for health check state 2. Every other state
    // animates back to the primary text colour.
    val nameTextColor by animateColorAsState(
        if (healthCheckState == 2) {
            WahooTheme.colors.textDisabled
        } else {
            WahooTheme.colors.textPrimary
        }, label = ""
    )
    // Uses the same state-2 rule as the name colour, but falls back to the secondary colour for
    // the status line.
    val textColor by animateColorAsState(targetValue = if (healthCheckState == 2) WahooTheme.colors.textDisabled else WahooTheme.colors.textSecondary, label = "")

    Column(modifier) {
        Row(
            modifier = Modifier.padding(
                start = WahooTheme.dimens.horizontalPadding,
                top = WahooTheme.dimens.verticalPadding,
                end = WahooTheme.dimens.horizontalPadding,
                bottom = WahooTheme.dimens.verticalPadding
            ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Generic icons get extra padding inside the fixed icon size and a secondary-colour
            // tint. Product-specific icons fill the size and keep their own colours.
            Image(
                modifier = Modifier
                    .size(productIconSize)
                    .then(
                        if (WFProductTypeResources.getIconOneAppIsGeneric(viewModel.sensor)) {
                            Modifier.padding(genericProductIconPadding)
                        } else {
                            Modifier
                        }
                    )
                    .then(
                        if (on10xTap != null) Modifier.noRippleClickable {
                            // With a counter starting at 0, the tenth tap raises it to 10, which
                            // is above 9. The counter then goes back to 0 and on10xTap runs, so
                            // the callback fires once per ten taps.
                            clickCount10x.intValue++
                            if (clickCount10x.intValue > 9) {
                                clickCount10x.intValue = 0
                                on10xTap()
                            }
                        } else Modifier
                    ),
                painter = painterResource(
                    id = WFProductTypeResources.getIconOneApp(
                        viewModel.sensor,
                        isMultiSensor
                    )
                ),
                contentDescription = displayName,
                colorFilter = if (WFProductTypeResources.getIconOneAppIsGeneric(viewModel.sensor)) {
                    ColorFilter.tint(WahooTheme.colors.textSecondary)
                } else {
                    null
                },
            )
            Spacer(modifier = Modifier.size(WahooTheme.dimens.horizontalPadding))
            // The weighted text column takes all the width left over, which pushes the Wi-Fi or
            // signal icon and the chevron to the end of the row.
            Column(modifier = Modifier.weight(1f)) {
                // Status Line 1
                WFText(
                    color = nameTextColor,
                    text = displayName,
                    fontWeight = WahooTheme.font.weight.fontWeightsMedium,
                    fontSize = WahooTheme.font.size.fontSizeMd,
                )

                // Status Line 2
                Row(
                    modifier = Modifier.padding(top = 2.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(WahooTheme.dimens.verticalPaddingSm)
                ) {
                    // The warning icon sits before the status text on the same line and fades in
                    // or out on its own conditions.
                    HealthCheckWarningContent(
                        viewModel = viewModel,
                        displayName = displayName,
                        healthCheckState = healthCheckState,
                        showHealthCheckErrors = showHealthCheckErrors
                    )

                    // The branches are checked in order, so the first match wins. DISCONNECTED
                    // beats any health check state. States 2 and 1 come next. State 0 shows
                    // "Connecting" even while CONNECTED; for example, CONNECTED with state 0 reads
                    // "Connecting", and CONNECTED with state 3 reads "Connected". DISCONNECTING is
                    // reached only when none of the earlier branches match.
                    val statusText = when {
                        connectionState == HardwareConnectorEnums.SensorConnectionState.DISCONNECTED ->
                            stringResource(id = R.string.Disconnected)

                        healthCheckState == 2 ->
                            stringResource(id = R.string.system_health_check_sensor_not_found)

                        healthCheckState == 1 ->
                            stringResource(id = R.string.system_health_check_sensor_searching)

                        healthCheckState == 0 || connectionState == HardwareConnectorEnums.SensorConnectionState.CONNECTING ->
                            stringResource(id = R.string.Connecting)

                        connectionState == HardwareConnectorEnums.SensorConnectionState.CONNECTED ->
                            stringResource(id = R.string.Connected)

                        connectionState == HardwareConnectorEnums.SensorConnectionState.DISCONNECTING ->
                            stringResource(id = R.string.Disconnecting)

                        else -> stringResource(id = R.string.Disconnected)
                    }
                    WFText(
                        color = textColor,
                        text = statusText,
                        fontWeight = WahooTheme.font.weight.fontWeightsMedium,
                        fontSize = WahooTheme.font.size.fontSizeSm,
                    )
                }

                // The firmware line needs both the caller's showStatusText flag and the view
                // model's upgrade flag.
                WFAnimatedVisibility(visible = showStatusText && isFirmwareUpgradeRequired) {
                    WFText(
                        text = stringResource(id = R.string.Firmware_update_required),
                        color = WahooTheme.colors.textSecondary,
                        fontWeight = WahooTheme.font.weight.fontWeightsMedium,
                        fontSize = WahooTheme.font.size.fontSizeSm,
                    )
                }

                // Batteries show only when fully CONNECTED (CONNECTING is not enough), when the
                // caller allows it and when at least one battery is reported.
                WFAnimatedVisibility(
                    visible = showBatteryStatus
                            && connectionState == HardwareConnectorEnums.SensorConnectionState.CONNECTED
                            && batteries.isNotEmpty()
                ) {
                    // The crossfade is keyed on the whole battery list, so any change in the list
                    // fades the old chips out and the new ones in.
                    Crossfade(targetState = batteries, label = "") { batteryList ->
                        Row(horizontalArrangement = Arrangement.spacedBy(WahooTheme.dimens.verticalPaddingSm)) {
                            // Each battery gets one chip in reported order. Its level, when set,
                            // replaces the percentage text inside WFDeviceBatteryContent.
                            batteryList.forEach { battery ->
                                WFDeviceBatteryContent(
                                    batteryPercent = battery.percent,
                                    batteryLevel = battery.level,
                                    isBatteryCharging = battery.isCharging,
                                )
                            }
                        }
                    }
                }
            }

            // A TNP connection shows a fixed success-tinted Wi-Fi icon in place of the
            // signal-strength view, whatever the connection or health state.
            if (isTnpConnection) {
                Spacer(modifier = Modifier.size(WahooTheme.dimens.horizontalPadding))
                Image(
                    painter = painterResource(id = R.drawable.ic_wifi),
                    contentDescription = displayName,
                    modifier = Modifier.size(WahooTheme.dimens.iconSize),
                    colorFilter = ColorFilter.tint(WahooTheme.colors.successMain)
                )
            } else {
                // The signal strength fades in and out with displaySignalStrength. The spacer sits
                // inside the animated block, so the gap disappears along with the icon.
                WFAnimatedVisibility(
                    visible = displaySignalStrength,
                    enter = fadeIn(),
                    exit = fadeOut(),
                ) {
                    Row {
                        Spacer(modifier = Modifier.size(WahooTheme.dimens.horizontalPadding))
                        WFSignalStrengthView(
                            rssi = rssi,
                        )
                    }
                }
            }

            // The chevron is purely visual. Clicks are handled by the enclosing button, not by
            // this image.
            if (displayIndicator) {
                Spacer(modifier = Modifier.size(WahooTheme.dimens.horizontalPadding))
                Image(
                    painter = painterResource(id = R.drawable.ic_chevron_right),
                    contentDescription = displayName,
                    modifier = Modifier.size(WahooTheme.dimens.iconSize),
                    colorFilter = ColorFilter.tint(WahooTheme.colors.actionActive)
                )
            }
        }
    }
}

/**
 * Shows the linked climb sensor as its own tappable row under the device. This happens only when
 * all of the following hold: the caller allows it, the device is CONNECTED, it is not a KICKR Bike
 * product type, and the kickr flows report a climb present, available and non-null. Tapping it
 * passes the wrapped StdRemoteSensor to onRemoteSensorClick.
 */
@Composable
internal fun RemoteSensorContent(
    modifier: Modifier = Modifier,
    viewModel: WFSensorViewModel,
    backgroundColor: Color,
    displayRemoteSensors: Boolean,
    buttonStyle: WFButtonStyle,
    onRemoteSensorClick: (StdRemoteSensor) -> Unit
) {
    // These four flows are collected together, so a change in any of them re-evaluates the
    // visibility condition below.
    val connectionState by viewModel.info.connectionState.collectAsState()
    val hasKickrClimb by viewModel.kickr.hasKickrClimb.collectAsState()
    val climbRemoteSensor by viewModel.kickr.climbRemoteSensor.collectAsState()
    val isClimbAvailable by viewModel.kickr.isClimbAvailable.collectAsState()

    WFAnimatedVisibility(
        modifier = modifier,
        visible =
        displayRemoteSensors
                && connectionState == HardwareConnectorEnums.SensorConnectionState.CONNECTED
                && !viewModel.sensor.productType.isKickrBike
                && hasKickrClimb
                && isClimbAvailable
                && climbRemoteSensor != null,
        content = {
            climbRemoteSensor?.let { remoteSensor ->
                Column(modifier = Modifier.background(backgroundColor)) {
                    // The divider and the background colour make the remote row look like part of
                    // the same card as the device row above it.
                    WFDivider()
                    // The remote row is flat and square-cornered to match the device button above
                    // it. Its click forwards the inner remoteSensor, not the wrapper object.
                    WFRemoteDeviceView(
                        remoteSensorData = remoteSensor,
                        buttonStyle = buttonStyle,
                        shape = RoundedCornerShape(0.dp),
                        elevation = 0.dp,
                    ) {
                        onRemoteSensorClick.invoke(remoteSensor.remoteSensor)
                    }
                }
            }
        })
}

/**
 * Shows a small warning icon on the status line when a health or diagnostics issue applies and the
 * caller allows errors. The caller passes in healthCheckState and displayName, while the bike,
 * info and kickrRun flows are collected here.
 */
@Composable
private fun HealthCheckWarningContent(
    modifier: Modifier = Modifier,
    viewModel: WFSensorViewModel,
    displayName: String,
    healthCheckState: Int,
    showHealthCheckErrors: Boolean,
) {
    // Every flow is collected whatever the product type, so a change to any of them re-runs the
    // visibility check below.
    val mduDiagnosticData by viewModel.bike.mduDiagnosticData.collectAsState()
    val shiftMduDiagnosticData by viewModel.bike.shiftMduDiagnosticData.collectAsState()
    val shifterStatus by viewModel.bike.shifterStatus.collectAsState()
    val isRemoteDiagnosticsEnabled by viewModel.info.isRemoteDiagnosticsEnabled.collectAsState()
    val shippingMode by viewModel.kickrRun.shippingMode.collectAsState()
    // Warn on health check states 4 and 5, diagnostics data, shifter states 1 to 3
    // (except on shift bikes) or a treadmill in shipping mode
    WFAnimatedVisibility(
        visible = showHealthCheckErrors && (healthCheckState == 4
                || healthCheckState == 5
                || isRemoteDiagnosticsEnabled
                || mduDiagnosticData != null
                || shiftMduDiagnosticData != null
                || ((shifterStatus == 1 || shifterStatus == 2 || shifterStatus == 3)
                && viewModel.sensor.productType != ProductType.WAHOO_KICKR_BIKE_SHIFT)
                || (viewModel.sensor.productType == ProductType.WAHOO_TREADMILL
                && shippingMode != null
                && shippingMode == true)),
        modifier = modifier,
        enter = fadeIn(),
        exit = fadeOut(),
        content = {
            Image(
                painter = painterResource(id = R.drawable.ic_warning_outline),
                contentDescription = displayName,
                modifier = Modifier
                    .size(WahooTheme.dimens.iconSizeSm),
                colorFilter = ColorFilter.tint(WahooTheme.colors.warningMain)
            )
        }
    )

}

/**
 * Adapts the view model to the stateless WFBasicDeviceView for a sensor that is not paired. It
 * supplies an ANT ID status line in place of connection status. No firmware flag or tap handler is
 * passed, so those keep their defaults: hidden and no tap counting.
 */
@Composable
internal fun UnpairedDeviceView(
    modifier: Modifier = Modifier,
    viewModel: WFSensorViewModel,
    productIconSize: Dp,
    genericProductIconPadding: Dp,
    displayIndicator: Boolean
) {
    val displayName by viewModel.info.displayName.collectAsState()
    val isMultiSensor by viewModel.info.isMultiSensor.collectAsState()
    val isTnpConnection by viewModel.info.isTnpConnection.collectAsState()
    val rssi by viewModel.info.rssi.collectAsState()
    // Read directly from the sensor rather than from a flow, so a change here does not by itself
    // trigger recomposition.
    val productType = viewModel.sensor.productType

    // Only a positive ANT ID is formatted into the string. Zero or a negative value shows the
    // unknown-ID text, so antId 0 reads as unknown.
    val statusText = if (viewModel.sensor.antId > 0) {
        stringResource(id = R.string.ANT_ID_w_value, viewModel.sensor.antId)
    } else {
        stringResource(id = R.string.Unknown_ANT_ID)
    }

    WFBasicDeviceView(
        modifier = modifier,
        displayName = displayName,
        isMultiSensor = isMultiSensor,
        isTnpConnection = isTnpConnection,
        rssi = rssi,
        productType = productType,
        statusText = statusText,
        productIconSize = productIconSize,
        genericProductIconPadding = genericProductIconPadding,
        displayIndicator = displayIndicator
    )
}

/**
 * Lays out one device row from plain values with no view model. This lets it render devices that
 * are not backed by a WFSensorViewModel. useNewIconSet chooses between the two icon sources, and
 * on10xTap works the same way as in the paired row.
 */
@Composable
fun WFBasicDeviceView(
    modifier: Modifier = Modifier,
    productType: ProductType,
    useNewIconSet: Boolean = true,
    productIconSize: Dp = 64.dp,
    genericProductIconPadding: Dp = 12.dp,
    displayName: String,
    isMultiSensor: Boolean,
    isTnpConnection: Boolean,
    isFirmwareUpgradeRequired: Boolean = false,
    statusText: String,
    rssi: Int,
    displayIndicator: Boolean = true,
    on10xTap: (() -> Unit)? = null,
) {
    // Tap counter for on10xTap, kept across recompositions and reset when the row leaves the
    // composition.
    val clickCount10x = remember { mutableIntStateOf(0) }

    Row(
        modifier = modifier.padding(
            start = WahooTheme.dimens.horizontalPadding,
            top = WahooTheme.dimens.verticalPadding,
            end = WahooTheme.dimens.horizontalPadding,
            bottom = WahooTheme.dimens.verticalPadding
        ),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon comes from the new set when useNewIconSet is true and from ProductTypeResources
        // otherwise.
        Image(
            painter = painterResource(
                id = if (useNewIconSet) {
                    WFProductTypeResources.getIconOneApp(
                        productType,
                        isMultiSensor
                    )
                } else {
                    ProductTypeResources.getIcon(
                        productType,
                        isMultiSensor
                    )
                }
            ),
            contentDescription = displayName,
            modifier = Modifier
                .size(productIconSize)
                .then(
                    if (WFProductTypeResources.getIconOneAppIsGeneric(productType)) {
                        // The padding check always uses the new set's generic flag, even when the
                        // old icon set is drawn.
                        Modifier.padding(genericProductIconPadding)
                    } else {
                        Modifier
                    }
                )
                .then(
                    if (on10xTap != null) Modifier.noRippleClickable {
                        // The tenth tap takes the count from 9 to 10, resets it to 0 and calls
                        // on10xTap once.
                        clickCount10x.intValue++
                        if (clickCount10x.intValue > 9) {
                            clickCount10x.intValue = 0
                            on10xTap()
                        }
                    } else {
                        Modifier
                    }
                ),
            colorFilter = if (!useNewIconSet) {
                ColorFilter.tint(WahooTheme.colors.textPrimary)
            } else if (WFProductTypeResources.getIconOneAppIsGeneric(productType)) {
                ColorFilter.tint(WahooTheme.colors.textSecondary)
            } else {
                null
            },
        )
        Spacer(modifier = Modifier.size(WahooTheme.dimens.horizontalPadding))
        Column(modifier = Modifier.weight(1f)) {
            // Status Line 1
            WFText(
                color = WahooTheme.colors.textPrimary,
                text = displayName,
                fontWeight = WahooTheme.font.weight.fontWeightsMedium,
                fontSize = WahooTheme.font.size.fontSizeMd,
            )

            // Status Line 2
            WFText(
                color = WahooTheme.colors.textSecondary,
                text = statusText,
                fontWeight = WahooTheme.font.weight.fontWeightsMedium,
                fontSize = WahooTheme.font.size.fontSizeSm,
            )
            WFAnimatedVisibility(visible = isFirmwareUpgradeRequired) {
                WFText(
                    text = stringResource(id = R.string.Firmware_update_required),
                    color = WahooTheme.colors.textSecondary,
                    fontWeight = WahooTheme.font.weight.fontWeightsMedium,
                    fontSize = WahooTheme.font.size.fontSizeSm,
                )
            }
        }
        // There is no fade here. When not on TNP, the signal strength is always drawn from the
        // rssi passed in.
        if (isTnpConnection) {
            Image(
                painter = painterResource(id = R.drawable.ic_wifi),
                contentDescription = displayName,
                modifier = Modifier.size(WahooTheme.dimens.iconSize),
                colorFilter = ColorFilter.tint(WahooTheme.colors.successMain)
            )
        } else {
            WFSignalStrengthView(
                rssi = rssi,
            )
        }
        // The chevron gets a leading spacer of its own, so hiding it also removes the gap.
        if (displayIndicator) {
            Spacer(modifier = Modifier.size(WahooTheme.dimens.horizontalPadding))
            Image(
                painter = painterResource(id = R.drawable.ic_chevron_right),
                contentDescription = displayName,
                modifier = Modifier.size(WahooTheme.dimens.iconSize),
                colorFilter = ColorFilter.tint(WahooTheme.colors.actionActive)
            )
        }
    }
}

/**
 * Draws one battery chip: an icon plus either a level word or a percentage. criticalColor,
 * normalColor and chargingColor are passed through to WFBatteryView. percentagePrefix is prepended
 * only on the percentage path.
 */
@Composable
fun WFDeviceBatteryContent(
    modifier: Modifier = Modifier,
    batteryPercent: Int,
    batteryLevel: Battery.BatteryLevel? = null,
    isBatteryCharging: Boolean,
    displayPercentage: Boolean = true,
    percentagePrefix: String? = null,
    batterySize: Dp = WahooTheme.dimens.iconSize,
    criticalColor: Color = WahooTheme.colors.errorMain,
    normalColor: Color = WahooTheme.colors.textSecondary,
    chargingColor: Color = WahooTheme.colors.successMain,
) {
    // -1 and 0 both read as unknown and give "--%". For example, 57 gives "57%". Any other value,
    // such as 101 or -5, gives an empty string, which hides the whole chip.
    val percentageText = if (batteryPercent == -1 || batteryPercent == 0) {
        "--%"
    } else if (batteryPercent in 1..100) {
        "$batteryPercent%"
    } else {
        ""
    }

    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(WahooTheme.dimens.verticalPaddingSm)
    ) {
        // The battery icon and the text are drawn only when the percentage maps to some text, so
        // an out-of-range value leaves an empty row.
        if (percentageText.isNotEmpty()) {
            // The raw percent is passed through unchanged, including -1 or 0 for unknown, with 20
            // given as minThreshold.
            WFBatteryView(
                batteryPercent = batteryPercent,
                isBatteryCharging = isBatteryCharging,
                size = batterySize,
                criticalColor = criticalColor,
                normalColor = normalColor,
                chargingColor = chargingColor,
                minThreshold = 20,
            )

            if (displayPercentage) {
                // A non-null level replaces the percentage entirely, and the run block executes
                // only when batteryLevel is null. This is because the let block ends in a when of
                // type Unit and so never yields null.
                batteryLevel?.let {
                    when (batteryLevel) {
                        // LOW and CRITICAL share the "Low" label. The battery icon above still
                        // receives the raw percent.
                        Battery.BatteryLevel.LOW, Battery.BatteryLevel.CRITICAL -> {
                            val stringResource =
                                stringResource(id = R.string.battery_level_Low)
                            WFText(
                                text = stringResource,
                                color = WahooTheme.colors.textSecondary,
                                fontSize = WahooTheme.font.size.fontSizeSm,
                                fontWeight = WahooTheme.font.weight.fontWeightsMedium,
                            )
                        }

                        Battery.BatteryLevel.GOOD -> {
                            val stringResource =
                                stringResource(id = R.string.battery_level_Good)
                            WFText(
                                text = stringResource,
                                color = WahooTheme.colors.textSecondary,
                                fontSize = WahooTheme.font.size.fontSizeSm,
                                fontWeight = WahooTheme.font.weight.fontWeightsMedium,
                            )
                        }

                        else -> {}
                    }
                } ?: run {
                    // This local shadows the outer percentageText. An absent prefix adds nothing,
                    // so a prefix of "L " with 57 gives "L 57%".
                    val percentageText = (percentagePrefix ?: "") + percentageText
                    WFText(
                        text = percentageText,
                        color = WahooTheme.colors.textSecondary,
                        fontSize = WahooTheme.font.size.fontSizeSm,
                        fontWeight = WahooTheme.font.weight.fontWeightsMedium,
                    )
                }
            }
        }
    }
}
