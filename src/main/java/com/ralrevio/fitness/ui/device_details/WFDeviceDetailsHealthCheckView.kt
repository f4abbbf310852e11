/*
 * Builds the health-check section of a device details screen as a column of status cards, each
 * shown or hidden with animation depending on state flows read from the sensor view model and the
 * permissions view model. Each card composable collects only the flows it needs with
 * collectAsState, so a flow change recomposes the cards that read it. Buttons receive action
 * objects as click handlers, and the firmware card keeps local remembered flags that open two
 * dialogs and a release-notes bottom sheet. A plain function at the end decides whether only the
 * right pedal of a left power-pedal sensor needs a firmware upgrade.
 */
package com.ralrevio.fitness.ui.device_details

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavHostController
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFAlertDialog
import com.ralrevio.compose.ui.WFAnimatedVisibility
import com.ralrevio.compose.ui.WFModalBottomSheetDialog
import com.ralrevio.compose.ui.WFStatusView
import com.ralrevio.compose.ui.WFStatusViewAction
import com.ralrevio.compose.ui.WFStatusViewStyle
import com.ralrevio.compose.ui.rememberWFModalBottomSheetDialogState
import com.ralrevio.compose.util.LocalActivity
import com.ralrevio.connector.HardwareConnectorEnums.SensorConnectionState
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothAdapterFactory
import com.ralrevio.fitness.R
import com.ralrevio.fitness.ui.state.WFDeviceDetailsViewState
import com.ralrevio.fitness.ui.view.WFTextDisplayBottomSheetContent
import com.ralrevio.fitness.viewmodel.WFPermissionsViewModel
import com.ralrevio.fitness.viewmodel.WFSensorViewModel
import com.ralrevio.support.resources.ProductTypeResources
import com.ralrevio.support.stdprocessors.StdFirmwareVersionProcessor
import com.ralrevio.support.stdsensors.StdSensor

/**
 * Stacks every health-check card in a fixed top-to-bottom order; each card decides its own
 * visibility, so any number of them, including none, can be showing at once.
 */
@Composable
internal fun WFDeviceDetailsHealthCheckView(
    modifier: Modifier = Modifier,
    viewModel: WFSensorViewModel,
    permissionsViewModel: WFPermissionsViewModel,
    state: WFDeviceDetailsViewState,
    navController: NavHostController
) {
    Column(modifier = modifier.fillMaxWidth()) {
        FwuContent(
            viewModel = viewModel,
            state = state,
        )

        // These three cards all need a connected sensor: two of them check for that and the
        // shipping-mode card also needs a treadmill product.
        HealthCheckErrorContent(viewModel = viewModel)
        LowBatteryContent(viewModel = viewModel)
        KickrRunShippingModeContent(viewModel = viewModel)

        MduErrorContent(viewModel = viewModel)
        MissingWifiContent(
            viewModel = viewModel,
            navController = navController,
        )

        // NoBtleContent shows only without Bluetooth permission and NotFoundContent only with it,
        // so these two cards never show together.
        NoBtleContent(
            viewModel = viewModel,
            permissionsViewModel = permissionsViewModel,
        )
        NotFoundContent(
            viewModel = viewModel,
            permissionsViewModel = permissionsViewModel,
        )

        RemoteDiagContent(viewModel = viewModel)
    }
}

/**
 * Shows the firmware update card with an optional release-notes button and an update button, and
 * owns the dialogs and the sheet that those buttons can open.
 */
@Composable
private fun FwuContent(
    modifier: Modifier = Modifier,
    viewModel: WFSensorViewModel,
    state: WFDeviceDetailsViewState
) {
    val activity = LocalActivity.current
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()

    val isFirmwareUpgradeRequired by viewModel.info.isFirmwareUpgradeRequired.collectAsState()
    val recommendedFirmwareVersion by viewModel.info.recommendedFirmwareVersion.collectAsState()
    val recommendedFirmwareVersionReleaseNotes by viewModel.info.recommendedFirmwareVersionReleaseNotes.collectAsState()
    // These three are kept as State holders rather than delegated values, so the click action
    // receives the holder itself and not a value copied out at composition time.
    val healthCheckState = viewModel.info.healthCheckState.collectAsState()
    val powrlinkRightPedalSensor = viewModel.powrlink.rightPedal.collectAsState()
    val isRightPowrlinkPaired = viewModel.powrlink.isRightPedalPaired.collectAsState()

    // Plain remember keeps these flags across recompositions but not across configuration changes;
    // the click actions receive them and set them, and the dialogs and the sheet below clear them.
    val showNearbyDevicesDialog = remember { mutableStateOf(false) }
    val showBluetoothDialog = remember { mutableStateOf(false) }
    val showReleaseNotes = remember { mutableStateOf(false) }

    // Both conditions are needed: a required upgrade with no known target version keeps the card
    // hidden.
    val visible = isFirmwareUpgradeRequired && recommendedFirmwareVersion != null

    WFAnimatedVisibility(
        visible = visible,
        modifier = modifier
    ) {
        // The list is rebuilt on every composition of the card; release notes, when present, come
        // first and Update now is always last.
        val actions = mutableListOf<WFStatusViewAction>()

        // isNullOrEmpty skips the button for both null and "" notes, so the sheet is never opened
        // with nothing to show.
        if (!recommendedFirmwareVersionReleaseNotes.isNullOrEmpty()) {
            actions.add(
                WFStatusViewAction(
                    text = stringResource(id = R.string.Release_notes),
                    onClick = ShowReleaseNotesAction(showReleaseNotes),
                )
            )
        }

        actions.add(
            WFStatusViewAction(
                text = stringResource(R.string.Update_now),
                onClick = FwuClickAction(
                    scope = coroutineScope,
                    context = context,
                    viewModel = viewModel,
                    animatedVisibilityScope = this@WFAnimatedVisibility,
                    activity = activity,
                    healthCheckStateDelegate = healthCheckState,
                    state = state,
                    showNearbyDevicesDialogDelegate = showNearbyDevicesDialog,
                    showBluetoothDialogDelegate = showBluetoothDialog,
                    powrlinkRightPedalSensorDelegate = powrlinkRightPedalSensor,
                    isRightPowrlinkPairedDelegate = isRightPowrlinkPaired,
                )
            )
        )

        WFStatusView(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    top = WahooTheme.dimens.verticalPadding,
                    bottom = WahooTheme.dimens.verticalPadding,
                ),
            style = WFStatusViewStyle.INFO,
            icon = R.drawable.ic_firmware_update,
            title = stringResource(R.string.Update_available),
            detail = stringResource(
                R.string.Version_is_available_for_update_android,
                recommendedFirmwareVersion ?: ""
            ),
            actions = actions
        )
    }

    // Confirm sends the user to this app's page in system settings via a package URI, where the
    // nearby-devices permission can be granted; each of the three callbacks clears the flag.
    if (showNearbyDevicesDialog.value) {
        WFAlertDialog(
            title = stringResource(R.string.workout_tab_Bluetooth_turnon_desc_3),
            confirmText = stringResource(R.string.share_site_enable),
            onConfirm = {
                showNearbyDevicesDialog.value = false
                val appSettingsIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                appSettingsIntent.data = Uri.fromParts("package", context.packageName, null)
                context.startActivity(appSettingsIntent)
            },
            cancelText = stringResource(R.string.Cancel),
            onCancel = {
                showNearbyDevicesDialog.value = false
            },
            onDismiss = {
                showNearbyDevicesDialog.value = false
            },
        )
    }

    // Confirm asks the default Bluetooth adapter to turn on; cancel and dismiss only close the
    // dialog.
    if (showBluetoothDialog.value) {
        WFAlertDialog(
            title = stringResource(R.string.Onboarding_enable_bluetooth_request),
            confirmText = stringResource(R.string.Allow),
            onConfirm = {
                showBluetoothDialog.value = false
                val adapter = BluetoothAdapterFactory.getDefaultAdapter()
                adapter.enable(context)
            },
            cancelText = stringResource(R.string.Cancel),
            onCancel = {
                showBluetoothDialog.value = false
            },
            onDismiss = {
                showBluetoothDialog.value = false
            },
        )
    }

    if (showReleaseNotes.value) {
        // The sheet state is remembered only while the flag is true, so each opening starts from a
        // fresh state.
        val sheetState = rememberWFModalBottomSheetDialogState()
        WFModalBottomSheetDialog(
            sheetState = sheetState,
            onDismissRequest = { showReleaseNotes.value = false }
        ) {
            // Closing through the sheet's own button goes through HideReleaseNotesSheetAction with
            // the sheet state, scope and flag, while a dismiss request just clears the flag.
            WFTextDisplayBottomSheetContent(
                title = stringResource(id = R.string.Release_notes),
                text = recommendedFirmwareVersionReleaseNotes ?: "",
                onClose = HideReleaseNotesSheetAction(
                    sheetState = sheetState,
                    scope = coroutineScope,
                    showReleaseNotesState = showReleaseNotes,
                ),
            )
        }
    }
}

/**
 * Shows an error or warning card when a connected sensor reports a shifter fault or health-check
 * state 4.
 */
@Composable
private fun HealthCheckErrorContent(
    modifier: Modifier = Modifier,
    viewModel: WFSensorViewModel
) {
    val context = LocalContext.current
    val connectionState by viewModel.info.connectionState.collectAsState()
    val shifterStatus by viewModel.bike.shifterStatus.collectAsState()
    val healthCheckState by viewModel.info.healthCheckState.collectAsState()

    // Shifter codes 1 to 3 count only for products other than WAHOO_KICKR_BIKE_SHIFT, while
    // health-check state 4 counts for any product. Example: a KICKR_BIKE_SHIFT with shifterStatus
    // 2 and state 0 stays hidden; with state 4 it shows, and the branches below still pick the
    // left-shifter description from shifterStatus 2.
    val visible = connectionState == SensorConnectionState.CONNECTED &&
        (((shifterStatus == 1 || shifterStatus == 2 || shifterStatus == 3) && viewModel.sensor.productType != ProductType.WAHOO_KICKR_BIKE_SHIFT) ||
            healthCheckState == 4)

    WFAnimatedVisibility(
        modifier = modifier.fillMaxWidth(),
        visible = visible
    ) {
        // Style, title and detail test the same conditions in the same order: shifter codes first,
        // then isKickrBike, then left power pedals versus any other product. Every branch before
        // the final else gives ERROR, and both inner branches of the else give WARNING.
        WFStatusView(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    top = WahooTheme.dimens.verticalPadding,
                    bottom = WahooTheme.dimens.verticalPadding,
                ),
            style = if (shifterStatus == 1) {
                WFStatusViewStyle.ERROR
            } else if (shifterStatus == 2) {
                WFStatusViewStyle.ERROR
            } else if (shifterStatus == 3) {
                WFStatusViewStyle.ERROR
            } else if (viewModel.sensor.productType.isKickrBike) {
                WFStatusViewStyle.ERROR
            } else {
                if (viewModel.sensor.productType == ProductType.WAHOO_POWER_PEDALS_LEFT) {
                    WFStatusViewStyle.WARNING
                } else {
                    WFStatusViewStyle.WARNING
                }
            },
            icon = R.drawable.ic_warning_outline,
            title = stringResource(
                id = if (shifterStatus == 1) {
                    R.string.system_health_check_sensor_shifter_error
                } else if (shifterStatus == 2) {
                    R.string.system_health_check_sensor_shifter_error
                } else if (shifterStatus == 3) {
                    R.string.system_health_check_sensor_shifter_error
                } else if (viewModel.sensor.productType.isKickrBike) {
                    R.string.system_health_check_sensor_shifter_error
                } else {
                    if (viewModel.sensor.productType == ProductType.WAHOO_POWER_PEDALS_LEFT) {
                        R.string.pp_sensor_details_healthcheck_notfound_title
                    } else {
                        R.string.system_health_check_kickr_rollr_power_meter_not_found_title
                    }
                }
            ),
            detail = stringResource(
                id = if (shifterStatus == 1) {
                    R.string.system_health_check_sensor_shifter_error_description
                } else if (shifterStatus == 2) {
                    R.string.system_health_check_sensor_left_shifter_error_description
                } else if (shifterStatus == 3) {
                    R.string.system_health_check_sensor_right_shifter_error_description
                } else if (viewModel.sensor.productType.isKickrBike) {
                    R.string.system_health_check_sensor_shifter_error_description
                } else {
                    if (viewModel.sensor.productType == ProductType.WAHOO_POWER_PEDALS_LEFT) {
                        R.string.pp_sensor_details_healthcheck_notfound
                    } else {
                        R.string.system_health_check_kickr_rollr_power_meter_not_found_desc
                    }
                }
            ),
            actions = if (viewModel.sensor.productType == ProductType.WAHOO_POWER_PEDALS_LEFT) {
                listOf(
                    WFStatusViewAction(
                        text = stringResource(id = R.string.Product_help),
                        onClick = OpenSupportSiteAction(context)
                    )
                )
            } else {
                emptyList()
            }
        )
    }
}

/**
 * Shows a setup prompt for a connected treadmill that reports shipping mode, with a button that
 * starts quick start through the activity and view model.
 */
@Composable
private fun KickrRunShippingModeContent(
    modifier: Modifier = Modifier,
    viewModel: WFSensorViewModel
) {
    val activity = LocalActivity.current

    // The flows are collected only inside this check, so other product types never subscribe to
    // the treadmill state.
    if (viewModel.sensor.productType == ProductType.WAHOO_TREADMILL) {
        val connectionState by viewModel.info.connectionState.collectAsState()
        val shippingMode by viewModel.kickrRun.shippingMode.collectAsState()

        // shippingMode is nullable, and == true treats an unknown (null) value the same as false,
        // so the card stays hidden until the sensor reports true.
        val visible = connectionState == SensorConnectionState.CONNECTED && shippingMode == true
        WFAnimatedVisibility(
            modifier = modifier.fillMaxWidth(),
            visible = visible
        ) {
            WFStatusView(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        top = WahooTheme.dimens.verticalPadding,
                        bottom = WahooTheme.dimens.verticalPadding,
                    ),
                style = WFStatusViewStyle.WARNING,
                icon = R.drawable.ic_warning_outline,
                title = stringResource(R.string.Setup_incomplete),
                detail = stringResource(R.string.Complete_your_KICKR_RUN_set_up_to_enable_all_features),
                actions = listOf(
                    WFStatusViewAction(
                        text = stringResource(R.string.Set_up_now),
                        onClick = OpenQuickStartAction(
                            activity = activity,
                            viewModel = viewModel,
                        ),
                    )
                ),
            )
        }
    }
}

/**
 * Decides low-battery visibility for a connected sensor from health-check state 5 or from the
 * first reported battery.
 */
@Composable
private fun LowBatteryContent(
    modifier: Modifier = Modifier,
    viewModel: WFSensorViewModel,
) {
    val connectionState by viewModel.info.connectionState.collectAsState()
    val healthCheckState by viewModel.info.healthCheckState.collectAsState()
    val batteries by viewModel.batteryInfo.batteries.collectAsState()

    // Only the first battery is checked, and a missing list or a percent of 0 both become 0, which
    // fails the > 0 test. Example: 15 shows the card, 20 hides it, 0 hides it unless the
    // health-check state is 5.
    val visible = connectionState == SensorConnectionState.CONNECTED && (
            healthCheckState == 5 ||
                (batteries.firstOrNull()?.percent ?: 0) > 0 && (batteries.firstOrNull()?.percent ?: 0) < 20
            )

    WFAnimatedVisibility(
        modifier = modifier.fillMaxWidth(),
        visible = visible
    ) {
    }
}

/**
 * Shows an error card for a connected bike when either motor drive diagnostic record is present,
 * listing its error code and flag values.
 */
@Composable
private fun MduErrorContent(
    modifier: Modifier = Modifier,
    viewModel: WFSensorViewModel
) {
    val connectionState by viewModel.info.connectionState.collectAsState()
    val bikeMduDiagnosticData by viewModel.bike.mduDiagnosticData.collectAsState()
    val bikeShiftMduDiagnosticData by viewModel.bike.shiftMduDiagnosticData.collectAsState()

    val visible =
        connectionState == SensorConnectionState.CONNECTED &&
            (bikeMduDiagnosticData != null || bikeShiftMduDiagnosticData != null)

    WFAnimatedVisibility(
        modifier = modifier.fillMaxWidth(),
        visible = visible
    ) {
        // The string starts with the numeric error code and appends ", 0x.." for each set flag.
        // Example: code 3 with bus over-voltage and phase A overload gives "3, 0x01, 0x04".
        var mduError = ""

        bikeMduDiagnosticData?.let {
            if (it.mduError != 0) {
                mduError += (it.mduError)
            }

            if (it.hasErrorVbusOverVoltage()) {
                mduError += (", 0x01")
            }

            if (it.hasErrorVbusUnderVoltage()) {
                mduError += (", 0x02")
            }

            if (it.hasErrorPhaseAOverload()) {
                mduError += (", 0x04")
            }

            if (it.hasErrorPhaseBOverload()) {
                mduError += (", 0x08")
            }

            if (it.hasErrorPhaseCOverload()) {
                mduError += (", 0x10")
            }

            if (it.hasErrorInverterOverload()) {
                mduError += (", 0x20")
            }

            if (it.hasErrorHardwareFaultPin()) {
                mduError += (", 0x40")
            }

            if (it.hasErrorOverTemp()) {
                mduError += (", 0x80")
            }
        }

        // When both records are present, the shift record is applied second. With a zero shift
        // code its flags are appended to the bike text: "3, 0x01" plus a coil error gives "3,
        // 0x01, 0x10". The two records use the same hex values for different flags, so one token
        // can come from either record.
        bikeShiftMduDiagnosticData?.let {
            // A non-zero shift error code replaces what was collected so far
            if (it.mduError != 0) {
                mduError = "" + it.mduError
            }

            if (it.hasErrorSupplyVoltageLow()) {
                mduError += (", 0x01")
            }

            if (it.hasErrorSupplyVoltageHigh()) {
                mduError += (", 0x02")
            }

            if (it.hasError5VoltLow()) {
                mduError += (", 0x04")
            }

            if (it.hasError5VoltHigh()) {
                mduError += (", 0x08")
            }

            if (it.hasErrorCoilError()) {
                mduError += (", 0x10")
            }

            if (it.hasErrorBoardOverTemp()) {
                mduError += (", 0x20")
            }

            if (it.hasErrorBrakeOverTemp()) {
                mduError += (", 0x40")
            }

            if (it.hasErrorMissingCalib()) {
                mduError += (", 0x80")
            }

            // Flags above 0x80 are written with four hex digits, unlike the two-digit values
            // above.
            if (it.hasErrorEncoderError()) {
                mduError += (", 0x0100")
            }

            if (it.hasErrorSoftwareError()) {
                mduError += (", 0x0200")
            }

            if (it.hasErrorHardwareError()) {
                mduError += (", 0x0400")
            }
        }

        // The product name is looked up once and passed to the title and twice to the message
        // format.
        val productName = ProductTypeResources.getName(LocalContext.current, viewModel.sensor.productType)
        val title = stringResource(
            R.string.bike_mdu_diag_data_error_title_android,
            productName
        )
        val error = stringResource(
            R.string.bike_mdu_diag_data_error_android_error,
            mduError
        )
        val message =
            stringResource(
                R.string.bike_mdu_diag_data_error_android,
                productName,
                productName,
            )

        // The error line and the general message are joined with a blank line in one detail text.
        WFStatusView(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    top = WahooTheme.dimens.verticalPadding,
                    bottom = WahooTheme.dimens.verticalPadding,
                ),
            style = WFStatusViewStyle.ERROR,
            icon = R.drawable.ic_warning_outline,
            title = title,
            detail = "${error}\n\n${message}",
        )
    }
}

/**
 * Shows a Wi-Fi warning with a connect button for a connected sensor that reports a Wi-Fi status
 * but no Wi-Fi connection.
 */
@Composable
private fun MissingWifiContent(
    modifier: Modifier = Modifier,
    viewModel: WFSensorViewModel,
    navController: NavHostController
) {
    val connectionState by viewModel.info.connectionState.collectAsState()
    val hasWifiConnected by viewModel.wftnp.hasWifiConnected.collectAsState()
    val wifiStatus by viewModel.wftnp.wifiStatus.collectAsState()
    val shippingMode by viewModel.kickrRun.shippingMode.collectAsState()

    // A null wifiStatus hides the card, so products that never report Wi-Fi never see it. Example
    // for a treadmill with no Wi-Fi: shippingMode null or true shows it (true also shows the
    // shipping-mode card), and false hides it.
    var visible =
        connectionState == SensorConnectionState.CONNECTED && wifiStatus != null && !hasWifiConnected

    // KICKR RUN: hidden once shipping mode is known to be off
    if (visible && viewModel.sensor.productType == ProductType.WAHOO_TREADMILL &&
        shippingMode != null && shippingMode == false
    ) {
        visible = false
    }

    WFAnimatedVisibility(
        modifier = modifier.fillMaxWidth(),
        visible = visible
    ) {
        WFStatusView(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    top = WahooTheme.dimens.verticalPadding,
                    bottom = WahooTheme.dimens.verticalPadding,
                ),
            style = WFStatusViewStyle.WARNING,
            icon = R.drawable.ic_warning_outline,
            title = stringResource(R.string.WiFi_disconnected),
            detail = stringResource(R.string.WiFi_Stay_connected_description),
            actions = listOf(
                WFStatusViewAction(
                    text = stringResource(R.string.Connect_to_WiFi),
                    onClick = SetUpWifiAction(
                        viewModel = viewModel,
                        navController = navController,
                    ),
                )
            )
        )
    }
}

/**
 * Shows a Bluetooth warning whenever the Bluetooth permission flow is false, regardless of
 * connection state.
 */
@Composable
private fun NoBtleContent(
    modifier: Modifier = Modifier,
    viewModel: WFSensorViewModel,
    permissionsViewModel: WFPermissionsViewModel
) {
    val hasBluetoothPermission by permissionsViewModel.hasBluetoothPermission.collectAsState()

    WFAnimatedVisibility(
        modifier = modifier.fillMaxWidth(),
        visible = !hasBluetoothPermission
    ) {
        WFStatusView(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    top = WahooTheme.dimens.verticalPadding,
                    bottom = WahooTheme.dimens.verticalPadding,
                ),
            style = WFStatusViewStyle.WARNING,
            icon = R.drawable.ic_bluetooth_disabled,
            title = stringResource(R.string.Bluetooth_disabled),
            detail =
            if (Build.VERSION.SDK_INT >= 31 && !BluetoothAdapterFactory.getDefaultAdapter()
                    .isNearbyDevicesPermissionForBtleOk(LocalContext.current)
            ) {
                stringResource(R.string.workout_tab_Bluetooth_turnon_desc_3)
            } else {
                // Otherwise the text depends only on whether the product type is a Wahoo product.
                stringResource(
                    if (viewModel.sensor.productType.isWahoo) {
                        R.string.Bluetooth_Required_desc_add_sensor
                    } else {
                        R.string.Please_enable_Bluetooth_in_order_to_access_their_full_set_of_features
                    }
                )
            }
        )
    }
}

/**
 * Shows a sensor-not-found warning once the permission is granted, the health-check state is 2 and
 * the disconnect counter has reached 10. Example: a counter of 9 keeps it hidden and 10 shows it.
 */
@Composable
private fun NotFoundContent(
    modifier: Modifier = Modifier,
    viewModel: WFSensorViewModel,
    permissionsViewModel: WFPermissionsViewModel
) {
    val hasBluetoothPermission by permissionsViewModel.hasBluetoothPermission.collectAsState()
    val disconnectedCounter by viewModel.disconnectedCounter.collectAsState()
    val healthCheckState by viewModel.info.healthCheckState.collectAsState()

    WFAnimatedVisibility(
        modifier = modifier.fillMaxWidth(),
        visible = hasBluetoothPermission && healthCheckState == 2 && disconnectedCounter >= 10
    ) {
        WFStatusView(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    top = WahooTheme.dimens.verticalPadding,
                    bottom = WahooTheme.dimens.verticalPadding,
                ),
            style = WFStatusViewStyle.WARNING,
            icon = R.drawable.ic_warning_outline,
            title = stringResource(
                if (viewModel.sensor.productType == ProductType.WAHOO_POWER_PEDALS_LEFT) {
                    R.string.pp_sensor_details_healthcheck_left_notfound_title
                } else {
                    R.string.system_health_check_sensor_not_found
                }
            ),
            detail = if (viewModel.sensor.productType == ProductType.WAHOO_POWER_PEDALS_LEFT) {
                stringResource(R.string.pp_sensor_details_healthcheck_notfound)
            } else {
                stringResource(
                    R.string.system_health_check_sensor_not_found_messageX_android,
                    ProductTypeResources.getName(LocalContext.current, viewModel.sensor.productType)
                )
            },
            actions = listOf(
                WFStatusViewAction(
                    text = stringResource(R.string.FIRST_LAUNCH_Search_again),
                    onClick = ResetSensorCountersAction(viewModel),
                )
            )
        )
    }
}

/**
 * Computes visibility from a connected sensor with remote diagnostics enabled.
 */
@Composable
private fun RemoteDiagContent(
    modifier: Modifier = Modifier,
    viewModel: WFSensorViewModel
) {
    val connectionState by viewModel.info.connectionState.collectAsState()
    val isRemoteDiagnosticsEnabled by viewModel.info.isRemoteDiagnosticsEnabled.collectAsState()
    WFAnimatedVisibility(
        modifier = modifier.fillMaxWidth(),
        visible = connectionState == SensorConnectionState.CONNECTED && isRemoteDiagnosticsEnabled
    ) {
    }
}

/**
 * Returns true only for a left power-pedal sensor whose own firmware upgrade is not pending while
 * its paired, connected right pedal needs one; every other product returns false. Example: if the
 * left pedal is connected and needs an upgrade, the result is false even when the right pedal
 * needs one too, while a disconnected left pedal leaves the decision to the right pedal.
 */
fun isPowrlinkRightPedalUpgradeOnly(sensor: StdSensor): Boolean {
    return if (sensor.productType == ProductType.WAHOO_POWER_PEDALS_LEFT) {
        val processor = sensor.getProcessor(StdFirmwareVersionProcessor::class.java)
        // The left pedal counts as needing an upgrade only while connected, and == true treats a
        // missing processor or a null flag as not required.
        val leftFwuRequired = sensor.isConnected && processor?.isFirmwareUpgradeRequired == true

        // Each takeIf yields null when its test fails, and the final elvis turns null into false,
        // so the result is true only if the right sensor exists and passes both tests.
        sensor.getRemoteSensorOfType(ProductType.WAHOO_POWER_PEDALS_RIGHT)
            ?.takeIf { !leftFwuRequired && it.isPaired }
            ?.takeIf { it.connectionState.isConnected && it.isFirmwareUpgradeRequired }
            ?.let { true } ?: false
    } else {
        false
    }
}
