/*
 * Builds the remote-devices part of a sensor's details screen from the flows in WFSensorViewModel,
 * which are collected as Compose state so that any change recomposes the section.
 * WFDeviceDetailsRemoteDevicesView stacks two blocks, the climb remote-sensor card and the Dircon
 * or Wi-Fi card, and each block decides for itself whether it is visible. Dialogs and bottom
 * sheets are driven by remembered Boolean or nullable state: setting the state opens the dialog or
 * sheet, and clearing it in a callback closes it. Several helpers receive the MutableState objects
 * themselves rather than their values, so they can open or close the dialogs that their caller
 * owns.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFAlertDialog
import com.ralrevio.compose.ui.WFAnimatedVisibility
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFButtonStyle
import com.ralrevio.compose.ui.WFCard
import com.ralrevio.compose.ui.WFHeader
import com.ralrevio.compose.ui.WFModalBottomSheetDialog
import com.ralrevio.compose.ui.WFStatusView
import com.ralrevio.compose.ui.WFStatusViewStyle
import com.ralrevio.compose.ui.WFText
import com.ralrevio.compose.ui.rememberWFModalBottomSheetDialogState
import com.ralrevio.compose.ui.wfHeaderPadding
import com.ralrevio.compose.util.LocalActivity
import com.ralrevio.compose.util.WFLifecycleHandler
import com.ralrevio.connector.HardwareConnectorEnums
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothAdapterFactory
import com.ralrevio.crux.codecs.bolt.CruxBoltWftnpStatus
import com.ralrevio.fitness.R
import com.ralrevio.fitness.ui.state.WFDeviceDetailsViewState
import com.ralrevio.fitness.ui.view.WFSensorWheelSizeBottomSheetContent
import com.ralrevio.fitness.utils.WFExperimentalFeature
import com.ralrevio.fitness.viewmodel.WFSensorViewModel
import com.ralrevio.support.kickr.StdKickrClimbBikeType

/**
 * Neither child needs anything from the other, so this only puts them in a full-width column and
 * passes the shared view model and nav controller down; either child can render nothing while its
 * visibility condition is false.
 */
@Composable
fun WFDeviceDetailsRemoteDevicesView(
    modifier: Modifier = Modifier,
    viewModel: WFSensorViewModel,
    state: WFDeviceDetailsViewState,
    navController: NavHostController
) {
    Column(modifier = modifier.fillMaxWidth()) {

        KickrClimbRemoteSensorContent(
            viewModel = viewModel,
            navController = navController
        )
        ConnectionDirconWifiContent(
            viewModel = viewModel,
            state = state,
            navController = navController
        )
    }
}

@Composable
private fun KickrClimbRemoteSensorContent(
    modifier: Modifier = Modifier,
    viewModel: WFSensorViewModel,
    navController: NavHostController
) {
    // This scope outlives single recompositions and is passed to the bike-type picker, so it can
    // run sheet animations after a selection.
    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current

    // Each collectAsState call subscribes to a view-model flow, and a new emission recomposes only
    // the readers of that value.
    val connectionState = viewModel.info.connectionState.collectAsState()
    val showAdvancedFields = viewModel.kickrAdvanced.showAdvancedFields.collectAsState()
    val climbRemoteSensor = viewModel.kickr.climbRemoteSensor.collectAsState()
    val hasKickrClimb = viewModel.kickr.hasKickrClimb.collectAsState()
    val wheelbaseString = viewModel.kickrAdvanced.wheelbaseString.collectAsState()
    val bikeType = viewModel.kickrAdvanced.bikeType.collectAsState()
    val isClimbAvailable = viewModel.kickr.isClimbAvailable.collectAsState()

    var showBluetoothDialog by remember { mutableStateOf(false) }
    // Here the MutableState object is kept as well as the delegated var, because the object is
    // passed to the column content and to the picker callback, which then share the same flag as
    // this function.
    val isShowingWheelSizeModalState = remember { mutableStateOf(false) }
    var isShowingWheelSizeModal by isShowingWheelSizeModalState
    // Null means no bike type is waiting for confirmation; a non-null value makes the reset dialog
    // further down appear.
    val selectedBikeTypeState = remember { mutableStateOf<StdKickrClimbBikeType?>(null) }
    var selectedBikeType: StdKickrClimbBikeType? by selectedBikeTypeState

    // All four checks must pass: the sensor is CONNECTED, it is not a bike-type product, the climb
    // is present, and a remote sensor is known. For example, a connected trainer with
    // hasKickrClimb true but climbRemoteSensor still null stays hidden until the sensor arrives.
    WFAnimatedVisibility(
        visible = connectionState.value == HardwareConnectorEnums.SensorConnectionState.CONNECTED
                && !viewModel.sensor.productType.isKickrBike()
                && hasKickrClimb.value && climbRemoteSensor.value != null,
        modifier = modifier
            .fillMaxWidth()
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
        ) {
            WFHeader(
                text = stringResource(R.string.Paired_devices),
                paddingValues = wfHeaderPadding(
                    top = WahooTheme.dimens.verticalPaddingXLg
                )
            )

            // The column content gets the isShowingWheelSizeModal state object, so a tap inside
            // the card can open the wheel-size sheet below.
            WFCard(modifier = Modifier.fillMaxWidth()) {
                KickrClimbRemoteSensorContentColumnContent(
                    climbRemoteSensor = climbRemoteSensor,
                    navController = navController,
                    viewModel = viewModel,
                    isClimbAvailable = isClimbAvailable,
                    showKickrAdvancedFields = showAdvancedFields,
                    wheelbaseString = wheelbaseString,
                    bikeType = bikeType,
                    isShowingWheelSizeModal = isShowingWheelSizeModalState,
                )
            }
            WFText(
                modifier = Modifier
                    .padding(
                        start = WahooTheme.dimens.horizontalPadding,
                        top = 5.dp
                    ),
                text = stringResource(R.string.Adjust_wheelbase_and_wheel_type_size_to_your_bike_specifications),
                color = WahooTheme.colors.textSecondary,
                fontSize = WahooTheme.font.size.fontSizeSm,
                fontWeight = WahooTheme.font.weight.fontWeightsMedium
            )
        }
    }

    if (showBluetoothDialog) {
        WFAlertDialog(
            title = stringResource(R.string.Onboarding_enable_bluetooth_request),
            confirmText = stringResource(R.string.Allow),
            cancelText = stringResource(R.string.Cancel),
            onConfirm = {
                showBluetoothDialog = false
                BluetoothAdapterFactory.getDefaultAdapter().enable(context)
            },
            onCancel = { showBluetoothDialog = false },
            onDismiss = { showBluetoothDialog = false }
        )
    }

    // The sheet state is remembered only while the sheet is in composition, so each opening starts
    // from a fresh state.
    if (isShowingWheelSizeModal) {
        val sheetState = rememberWFModalBottomSheetDialogState()
        WFModalBottomSheetDialog(
            onDismissRequest = { isShowingWheelSizeModal = false },
            sheetState = sheetState,
            content = {
                WFSensorWheelSizeBottomSheetContent(
                    viewModel = viewModel,
                    onSelected = { type ->
                        type?.let(
                            KickrClimbBikeTypePicked(
                                sheetState,
                                coroutineScope,
                                isShowingWheelSizeModalState,
                                selectedBikeTypeState
                            )
                        )
                    }
                )
            },
        )
    }

    // Confirm sends the chosen type before clearing it. Cancel and dismiss only clear it, so no
    // bike type is sent unless the user confirms.
    selectedBikeType?.let {
        WFAlertDialog(
            title = stringResource(R.string.climb_alert_reset_title),
            description = stringResource(R.string.climb_alert_reset_desc),
            confirmText = stringResource(R.string.climb_alert_reset_move),
            cancelText = stringResource(R.string.Cancel),
            onConfirm = {
                viewModel.kickrAdvanced.sendSetBikeType(it)
                selectedBikeType = null
            },
            onCancel = { selectedBikeType = null },
            onDismiss = { selectedBikeType = null }
        )
    }
}

@Composable
private fun ConnectionDirconWifiContent(
    modifier: Modifier = Modifier,
    viewModel: WFSensorViewModel,
    state: WFDeviceDetailsViewState,
    navController: NavHostController
) {
    val context = LocalContext.current
    val view = LocalView.current
    val coroutineScope = rememberCoroutineScope()

    val connectionState = viewModel.info.connectionState.collectAsState()
    val isTnpConnection = viewModel.info.isTnpConnection.collectAsState()
    val sensorManagerStatus = viewModel.wftnp.sensorManagerStatus.collectAsState()
    val hasDircon = viewModel.wftnp.hasDircon.collectAsState()
    val hasBoltWifi = viewModel.wftnp.hasBoltWifi.collectAsState()
    val hasTnpConnection = viewModel.info.hasTnpConnection.collectAsState()
    val wftnpStatus = viewModel.wftnp.wftnpStatus.collectAsState()
    val shippingMode = viewModel.kickrRun.shippingMode.collectAsState()

    // The starting value is read once from the feature flag. From then on only the listener below
    // changes it.
    var showConnectionsToggle by remember {
        mutableStateOf(WFExperimentalFeature.WFTNP_CONNECTIONS.isEnabled(context))
    }

    // The listener is remembered, so start and stop are called on one instance across
    // recompositions, and its callback writes into the showConnectionsToggle state captured here.
    val experimentalFeaturesListener = remember {
        mutableStateOf(
            object : WFExperimentalFeature.Listener() {
                override fun onFeatureToggled(feature: WFExperimentalFeature, enabled: Boolean) {
                    if (feature == WFExperimentalFeature.WFTNP_CONNECTIONS) {
                        showConnectionsToggle = enabled
                    }
                }
            }
        )
    }

    // Listening only between resume and pause means toggles made while the screen is paused are
    // not delivered. The next onResume restarts the listener, but it does not re-read the flag
    // into showConnectionsToggle.
    WFLifecycleHandler(
        onResume = { experimentalFeaturesListener.value.start(context) },
        onPause = { experimentalFeaturesListener.value.stop() }
    )

    // Treadmills only show this section once shipping mode is known to be off
    WFAnimatedVisibility(
        visible = (hasDircon.value || hasBoltWifi.value) && sensorManagerStatus.value != null &&
                connectionState.value == HardwareConnectorEnums.SensorConnectionState.CONNECTED && (viewModel.sensor.productType != ProductType.WAHOO_TREADMILL ||
                viewModel.sensor.productType == ProductType.WAHOO_TREADMILL && shippingMode.value != null && shippingMode.value == false),
        modifier = modifier
            .fillMaxWidth()
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
        ) {
            if (showConnectionsToggle) {
                // Only DISCOVERABLE and PAIRED_TO_APP show the TNP card. The card also needs
                // hasTnpConnection and a non-null status, and it only appears when the
                // experimental toggle is on.
                WFAnimatedVisibility(hasTnpConnection.value && wftnpStatus.value != null &&
                        (wftnpStatus.value?.wftnpState == CruxBoltWftnpStatus.WftnpState.DISCOVERABLE || wftnpStatus.value?.wftnpState == CruxBoltWftnpStatus.WftnpState.PAIRED_TO_APP)) {
                    // This receives the collected isTnpConnection state, the screen state and the
                    // current View, and the remembered scope lets it launch work that outlives one
                    // recomposition.
                    ConnectionDirconWifiAnimatedContent(
                        isTnpConnection = isTnpConnection,
                        scope = coroutineScope,
                        state = state,
                        localView = view,
                        viewModel = viewModel
                    )
                }
            }
            // The enclosing section needs hasDircon or hasBoltWifi, so the Wi-Fi branch is what
            // appears when only hasBoltWifi is true. When both are true, Dircon wins.
            if (hasDircon.value) {
                DirconContent(
                    modifier = Modifier
                        .padding(
                            top = WahooTheme.dimens.verticalPaddingXLg
                        ),
                    viewModel = viewModel,
                    navController = navController
                )
            } else {
                WifiContent(
                    modifier = Modifier
                        .padding(
                            top = WahooTheme.dimens.verticalPaddingXLg
                        ),
                    viewModel = viewModel,
                    navController = navController
                )
            }
        }
    }
}

@Composable
private fun DirconContent(
    modifier: Modifier = Modifier,
    viewModel: WFSensorViewModel,
    navController: NavHostController
) {
    // The activity, not a plain context, is used both by the firmware action and to enable
    // Bluetooth in the dialog below.
    val activity = LocalActivity.current

    val dirconRemoteSensor = viewModel.wftnp.dirconRemoteSensor.collectAsState()
    val dirconIsFirmwareUpgradeRequired =
        viewModel.wftnp.dirconIsFirmwareUpgradeRequired.collectAsState()
    val isTnpConnection = viewModel.info.isTnpConnection.collectAsState()
    val hasDircon = viewModel.wftnp.hasDircon.collectAsState()
    val hasWifiConnected = viewModel.wftnp.hasWifiConnected.collectAsState()
    val wftnpStatus = viewModel.wftnp.wftnpStatus.collectAsState()
    val wifiStatus = viewModel.wftnp.wifiStatus.collectAsState()

    // The state object is handed to DirconActionContent, so that content can raise the Bluetooth
    // dialog that this function draws.
    val showBluetoothDialogState = remember { mutableStateOf(false) }
    var showBluetoothDialog by showBluetoothDialogState

    WFCard(
        modifier = modifier
            .fillMaxWidth()
    ) {
        Column() {
            // A flat button with zero corner radius and no padding lets the status row fill the
            // card edge to edge. DirconNavigateAction builds the click handler from the Dircon and
            // Wi-Fi states it is given.
            WFButton(
                style = WFButtonStyle.FLAT,
                shape = RoundedCornerShape(0.dp),
                contentPadding = PaddingValues(),
                onClick = DirconNavigateAction(
                    navController = navController,
                    viewModel = viewModel,
                    hasDircon = hasDircon,
                    wifiStatus = wifiStatus,
                    hasWifiConnected = hasWifiConnected,
                )
            ) {
                DirconStatusItem(wftnpStatus = wftnpStatus)
            }
            // This uses the same DISCOVERABLE or PAIRED_TO_APP test as the TNP card in ConnectionDirconWifiContent,
            // so status and card appear together.
            WFAnimatedVisibility(
                visible = wftnpStatus.value != null &&
                        (wftnpStatus.value?.wftnpState == CruxBoltWftnpStatus.WftnpState.DISCOVERABLE || wftnpStatus.value?.wftnpState == CruxBoltWftnpStatus.WftnpState.PAIRED_TO_APP),
            ) {
                DirconStatusContent(
                    wftnpStatus = wftnpStatus,
                    isTnpConnection = isTnpConnection
                )
            }

            // The firmware-upgrade action shows only while a Dircon exists and the view model
            // reports that an upgrade is required.
            WFAnimatedVisibility(
                visible = hasDircon.value && dirconIsFirmwareUpgradeRequired.value
            ) {
                DirconActionContent(
                    activity = activity,
                    showBluetoothDialog = showBluetoothDialogState,
                    dirconRemoteSensor = dirconRemoteSensor,
                    viewModel = viewModel
                )
            }
        }
    }

    // Confirming closes the dialog first and then asks the default adapter to turn Bluetooth on.
    // Cancel and dismiss just close it.
    if (showBluetoothDialog) {
        WFAlertDialog(
            title = stringResource(R.string.Onboarding_enable_bluetooth_request),
            confirmText = stringResource(R.string.Allow),
            cancelText = stringResource(R.string.Cancel),
            onConfirm = {
                showBluetoothDialog = false
                BluetoothAdapterFactory.getDefaultAdapter().enable(activity)
            },
            onCancel = { showBluetoothDialog = false },
            onDismiss = { showBluetoothDialog = false }
        )
    }
}

@Composable
private fun WifiContent(
    modifier: Modifier = Modifier,
    viewModel: WFSensorViewModel,
    navController: NavHostController
) {
    val hasWifiConnected = viewModel.wftnp.hasWifiConnected.collectAsState()
    val isTnpConnection = viewModel.info.isTnpConnection.collectAsState()
    val wftnpStatus = viewModel.wftnp.wftnpStatus.collectAsState()
    val wifiStatus = viewModel.wftnp.wifiStatus.collectAsState()
    val isFactoryFirmware = viewModel.info.isFactoryFirmware.collectAsState()

    // Switching firmware type crossfades between the warning and the Wi-Fi card instead of
    // swapping them abruptly.
    Crossfade(
        modifier = modifier,
        targetState = isFactoryFirmware.value,
        label = ""
    ) {

        // Factory firmware shows only a warning and gives no way into the Wi-Fi features.
        if (it) {
            WFStatusView(
                modifier = Modifier
                    .fillMaxWidth(),
                style = WFStatusViewStyle.WARNING,
                icon = R.drawable.ic_warning_outline,
                title = stringResource(R.string.WiFi_not_currently_enabled),
                detail = stringResource(R.string.Please_update_the_firmware_on_your_KICKR_to_enable_access_to_WiFi_features)
            )
        } else {
            Column {
                WFCard(
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // WifiContentButtonWithStatus returns composable content, and the trailing
                    // call renders it at this point inside the card.
                    WifiContentButtonWithStatus(
                        viewModel = viewModel,
                        navController = navController,
                        wifiStatus = wifiStatus,
                        hasWifiConnected = hasWifiConnected,
                        wftnpStatus = wftnpStatus,
                        isTnpConnection = isTnpConnection,
                    )()
                }
                // The extra content under the card is shown only while no Wi-Fi connection is
                // reported, and it animates out once hasWifiConnected becomes true.
                WFAnimatedVisibility(visible = !hasWifiConnected.value) {
                    ComposableSingletonsWFDeviceDetailsRemoteDevicesViewKt.`lambda-1`(this)
                }
            }
        }
    }
}
