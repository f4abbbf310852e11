/*
 * Renders a scrolling network-status screen for one sensor, given either by id or as a StdSensor.
 * It is backed by a WFNetworkStatusViewModel keyed on the sensor name and a
 * WFNetworkReachabilityViewModel without a key. The sensor is requested while the screen is in
 * composition and released when it leaves. Each section collects StateFlows from model.wftnp or
 * model.info and shows or hides itself through WFAnimatedVisibility, so sections follow those
 * values instead of being added or removed. A single ScaffoldState is shared by the reachability
 * callback, the Dircon status row and the firmware helper, so all their snackbars appear in one
 * host.
 */
package com.ralrevio.fitness.ui.device_details

import android.content.Context
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldState
import androidx.compose.material.SnackbarDuration
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavHostController
import com.ralrevio.compose.extensions.applyHorizontalPadding
import com.ralrevio.compose.extensions.applyNavigationBarPaddingIfHasSoftKeys
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFAlertDialog
import com.ralrevio.compose.ui.WFAnimatedVisibility
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFCard
import com.ralrevio.compose.ui.WFHeader
import com.ralrevio.compose.ui.WFSnackBarHost
import com.ralrevio.compose.ui.WFSnackBarType
import com.ralrevio.compose.ui.WFStatusViewAction
import com.ralrevio.compose.ui.WFStatusView
import com.ralrevio.compose.ui.WFStatusViewStyle
import com.ralrevio.compose.ui.WFTopAppBarDefaults
import com.ralrevio.compose.ui.WFScrollableTopAppBar
import com.ralrevio.compose.ui.showSnackbar
import com.ralrevio.compose.ui.wfHeaderPadding
import com.ralrevio.compose.util.LocalActivity
import com.ralrevio.compose.util.WFFullScreenSystemBarsHandler
import com.ralrevio.compose.util.WFViewModelLifecycleHandler
import com.ralrevio.compose.viewModel.WFComposeViewModel
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothAdapterFactory
import com.ralrevio.crux.codecs.bolt.CruxBoltWftnpStatus
import com.ralrevio.crux.data_types.CruxAppProfileType
import com.ralrevio.fitness.R
import com.ralrevio.fitness.ui.navigation.WFNavHostDestination
import com.ralrevio.fitness.ui.navigation.WFNavHostDestinationArgs
import com.ralrevio.fitness.ui.navigation.navigate
import com.ralrevio.fitness.viewmodel.WFNetworkReachabilityViewModel
import com.ralrevio.fitness.viewmodel.WFNetworkStatusViewModel
import com.ralrevio.support.database.StdCfgApp
import com.ralrevio.support.stdprocessors.StdRemoteSensor
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.runtime.MutableState
import com.ralrevio.fitness.ui.activity.WFFwuActivity

/**
 * Log tag used by showEasterEggMenuFirmwareUpgrade when the remote sensor has no firmware checker.
 */
private const val TAG = "WFNetworkInfoView"

/**
 * Resolves the id through StdSensorManager and delegates to the StdSensor overload below.
 */
@Composable
fun WFNetworkInfoView(
    modifier: Modifier = Modifier,
    navController: NavHostController,
    isActive: Boolean,
    isTabBarVisible: Boolean,
    sensorId: Int
) {
    // getSensor can return null for an unknown id, and then nothing is drawn at all, not even the
    // scaffold or top bar.
    StdSensorManager.get().getSensor(sensorId)?.let { sensor ->
        WFNetworkInfoView(
            modifier = modifier,
            navController = navController,
            isActive = isActive,
            isTabBarVisible = isTabBarVisible,
            sensor = sensor
        )
    }
}

/**
 * Builds the screen for a sensor that is already resolved and owns the state its sections share:
 * the scroll state, the scaffold state and both view models.
 */
@Composable
fun WFNetworkInfoView(
    modifier: Modifier = Modifier,
    navController: NavHostController,
    isActive: Boolean,
    isTabBarVisible: Boolean,
    sensor: StdSensor
) {
    val context = LocalContext.current
    val scaffoldState = rememberScaffoldState()
    val scrollState = rememberScrollState()
    // The key includes sensor.name, so sensors with different names get separate models in the
    // same ViewModelStoreOwner. The factory runs only when no model exists yet for that key, so a
    // second sensor with the same name reuses the first model and the sensor it was built with.
    val model = viewModel<WFNetworkStatusViewModel>(
        key = "WFNetworkInfoView-${sensor.name}",
        factory = viewModelFactory {
            initializer {
                WFNetworkStatusViewModel(sensor)
            }
        }
    )

    // This has no key, so one instance is kept per ViewModelStoreOwner, also when the activity is
    // recreated. Its initializer runs only once, so the callback is set again in every
    // composition, with this composition's context and scaffoldState.
    val wifiReachabilityModel = viewModel<WFNetworkReachabilityViewModel>(
        factory = viewModelFactory {
            initializer {
                WFNetworkReachabilityViewModel(
                    context = context,
                    onNetworkReachabilityChanged = NetworkReachabilityCallback(context, scaffoldState)
                )
            }
        }
    )
    wifiReachabilityModel.onNetworkReachabilityChanged = NetworkReachabilityCallback(context, scaffoldState)

    // Both models are passed together so that one handler covers their lifecycle, and neither has
    // to be registered on its own.
    WFViewModelLifecycleHandler(viewModels = listOf<WFComposeViewModel>(model, wifiReachabilityModel))

    // With Unit as the key, the request is made once when the view enters composition and the
    // release runs once when it leaves. If a different sensor is passed while the view stays
    // composed, the request is not moved to it. Both calls use the same tag string.
    DisposableEffect(Unit) {
        sensor.request("WFNetworkInfoView")
        onDispose { sensor.release("WFNetworkInfoView") }
    }

    // Only the active screen sets the system bar colors, so an inactive one cannot override the
    // colors chosen by whichever screen is in front.
    if (isActive) {
        WFFullScreenSystemBarsHandler(
            color = Color.Transparent,
            navigationBarColor = WahooTheme.colors.backgroundDefault
        )
    }

    // scaffoldState is handed to the Scaffold, so snackbars posted on its snackbarHostState from
    // anywhere on this screen are drawn by WFSnackBarHost.
    Scaffold(
        modifier = modifier
            .applyNavigationBarPaddingIfHasSoftKeys()
            .fillMaxSize(),
        scaffoldState = scaffoldState,
        topBar = {
            TopAppBar(
                state = scrollState,
                controller = navController
            )
        },
        snackbarHost = { state ->
            WFSnackBarHost(hostState = state)
        },
        backgroundColor = WahooTheme.colors.backgroundDefault
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(innerPadding)
                .verticalScroll(scrollState)
        ) {
            // Sections are stacked in this order: health check and firmware notice, Wi-Fi, Dircon
            // status, network details, sensor details. Each one hides itself when its data is
            // absent, which leaves no gap.
            HealthCheckInfoContent(
                modifier = Modifier
                    .fillMaxWidth()
                    .applyHorizontalPadding(WahooTheme.deviceSettings.screenWidthDp),
                model = model
            )

            // Only this section adds its own top padding. The status views above it pad themselves
            // when they are visible.
            WifiStatusContent(
                modifier = Modifier
                    .fillMaxWidth()
                    .applyHorizontalPadding(WahooTheme.deviceSettings.screenWidthDp)
                    .padding(top = WahooTheme.dimens.verticalPadding),
                model = model,
                navController = navController
            )

            DirconStatusContent(
                modifier = Modifier
                    .fillMaxWidth()
                    .applyHorizontalPadding(WahooTheme.deviceSettings.screenWidthDp),
                model = model,
                scaffoldState = scaffoldState,
                navController = navController
            )

            NetworkInfoContent(
                modifier = Modifier
                    .fillMaxWidth()
                    .applyHorizontalPadding(WahooTheme.deviceSettings.screenWidthDp),
                model = model
            )

            SensorInfoContent(
                modifier = Modifier
                    .fillMaxWidth()
                    .applyHorizontalPadding(WahooTheme.deviceSettings.screenWidthDp),
                model = model
            )

            // The bottom space is the vertical padding alone when the tab bar is shown, and
            // otherwise adds room for the navigation bar. For example, with a 48 dp navigation bar
            // and 16 dp padding, the spacer is 64 dp without the tab bar and 16 dp with it.
            Spacer(
                modifier = Modifier.size(
                    (if (isTabBarVisible) 0.dp else WahooTheme.deviceSettings.navigationBarsHeightDp) +
                            WahooTheme.dimens.verticalPadding
                )
            )
        }
    }
}

@Composable
private fun TopAppBar(
    modifier: Modifier = Modifier,
    state: ScrollState,
    controller: NavHostController
) {
    // The up arrow pops the nav back stack, and the scroll state lets the bar react as the column
    // below it scrolls.
    WFScrollableTopAppBar(
        modifier = modifier,
        title = stringResource(id = R.string.title_network_info_sentence_cased),
        colors = WFTopAppBarDefaults.topAppBarColors(
            WahooTheme.colors.backgroundDefault,
            WahooTheme.colors.backgroundPaperElevation4
        ),
        homeAsUpEnabled = true,
        onNavigationIconClicked = { controller.navigateUp() },
        scrollState = state
    )
}

@Composable
private fun HealthCheckInfoContent(
    modifier: Modifier = Modifier,
    model: WFNetworkStatusViewModel
) {
    // The health check status and the firmware notice each animate in and out on their own inside
    // this column.
    Column(
        modifier = modifier.fillMaxWidth()
    ) {
        // WIFI HEALTH CHECK
        WifiHealthCheckContent(model = model)

        // DIRCON FWU
        DirconFwuContent(model = model)
    }
}

@Composable
private fun DirconFwuContent(
    modifier: Modifier = Modifier,
    model: WFNetworkStatusViewModel
) {
    // The cast throws if the hosting activity is not a ComponentActivity. The activity is needed
    // to start the firmware update flow.
    val activity = LocalActivity.current as ComponentActivity
    val context = LocalContext.current
    val hasDircon by model.wftnp.hasDircon.collectAsState()
    // The State object is kept alongside the delegated value so that it can be handed to
    // DirconFwuLaunchAction as a State and not as a snapshot of the sensor.
    val remoteSensorState = model.wftnp.dirconRemoteSensor.collectAsState()
    val remoteSensor by remoteSensorState
    val isFirmwareUpgradeRequired by model.wftnp.dirconIsFirmwareUpgradeRequired.collectAsState()
    val recommendedFirmwareVersion by model.wftnp.dirconRecommendedFirmwareVersion.collectAsState()
    // The dialog flag lives in remember and not in rememberSaveable, so it survives recomposition
    // but resets to false when the activity is recreated.
    val showBluetoothDialog = remember { mutableStateOf(false) }

    // The update notice appears only when hasDircon and isFirmwareUpgradeRequired are both true.
    // Either flag turning false animates it away.
    WFAnimatedVisibility(
        modifier = modifier.fillMaxWidth(),
        visible = hasDircon && isFirmwareUpgradeRequired
    ) {
        // A null recommendedFirmwareVersion is formatted into the detail text as an empty string
        // and is not left out of it.
        WFStatusView(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    top = WahooTheme.dimens.verticalPadding,
                    bottom = WahooTheme.dimens.verticalPadding
                ),
            style = WFStatusViewStyle.INFO,
            icon = R.drawable.ic_firmware_update,
            title = stringResource(id = R.string.Update_available),
            detail = stringResource(id = R.string.Version_is_available_for_update_android, recommendedFirmwareVersion ?: ""),
            actions = listOf(
                WFStatusViewAction(
                    text = stringResource(id = R.string.Update_now),
                    onClick = DirconFwuLaunchAction(
                        activity = activity,
                        showBluetoothDialog = showBluetoothDialog,
                        dirconRemoteSensor = remoteSensorState,
                        viewModel = model
                    )
                )
            )
        )
    }

    // The flag can be raised by the update action when Bluetooth is off. Confirming clears the
    // flag before asking the default adapter to enable Bluetooth, so the dialog closes whether or
    // not enabling succeeds. Dismiss and cancel only clear the flag, and their lambdas are
    // remembered so the same instances are kept across recompositions.
    if (showBluetoothDialog.value) {
        WFAlertDialog(
            title = stringResource(id = R.string.Onboarding_enable_bluetooth_request),
            confirmText = stringResource(id = R.string.Allow),
            onConfirm = {
                showBluetoothDialog.value = false
                BluetoothAdapterFactory.getDefaultAdapter().enable(context)
            },
            cancelText = stringResource(id = R.string.Cancel),
            onDismiss = remember { { showBluetoothDialog.value = false } },
            onCancel = remember { { showBluetoothDialog.value = false } }
        )
    }
}

@Composable
private fun WifiHealthCheckContent(
    modifier: Modifier = Modifier,
    model: WFNetworkStatusViewModel
) {
    val hasDircon by model.wftnp.hasDircon.collectAsState()
    val status by model.wftnp.wftnpStatus.collectAsState()
    val isTnpConnection by model.info.isTnpConnection.collectAsState()

    // These defaults apply when status is null or its state has no branch below. In that case
    // visible stays false and the status view is hidden with empty text.
    var title = ""
    var description = ""
    var visible = false

    // Pick the health check message for the current WFTNP state
    when (status?.wftnpState) {
        // CONNECTED_NO_NETWORK and NO_NETWORK_ACCESS share one title. The description changes only with hasDircon.
        CruxBoltWftnpStatus.WftnpState.CONNECTED_NO_NETWORK, CruxBoltWftnpStatus.WftnpState.NO_NETWORK_ACCESS -> {
            visible = true
            title = stringResource(id = R.string.system_health_check_sensor_not_connected)
            description = if (hasDircon) {
                stringResource(id = R.string.system_health_check_dircon_no_network_access_desc)
            } else {
                stringResource(id = R.string.system_health_check_dircon_no_network_access_desc_V2)
            }
        }
        // DISCOVERABLE uses the same title for both device kinds. Only the description switches on
        // hasDircon.
        CruxBoltWftnpStatus.WftnpState.DISCOVERABLE -> {
            visible = true
            title = stringResource(id = R.string.system_health_check_dircon_discoverable_on_network_sentence_cased)
            description = if (hasDircon) {
                stringResource(id = R.string.system_health_check_dircon_discoverable_on_network_desc)
            } else {
                stringResource(id = R.string.system_health_check_kickr_discoverable_on_network_desc)
            }
        }
        CruxBoltWftnpStatus.WftnpState.PAIRED_TO_APP -> {
            visible = true
            // PAIRED_TO_APP chooses both the title and the description from isTnpConnection, and the
            // description also depends on hasDircon.
            title = if (isTnpConnection)
                stringResource(id = R.string.system_health_check_dircon_paired_to_application_Wahoo)
            else
                stringResource(id = R.string.system_health_check_dircon_paired_to_third_party_application_sentence_cased)
            description = if (hasDircon) {
                if (isTnpConnection)
                    stringResource(id = R.string.system_health_check_dircon_paired_to_this_application_desc)
                else
                    stringResource(id = R.string.system_health_check_dircon_paired_to_application_desc)
            } else {
                if (isTnpConnection)
                    stringResource(id = R.string.system_health_check_kickr_paired_to_this_application_desc)
                else
                    stringResource(id = R.string.system_health_check_kickr_paired_to_application_desc)
            }
        }
        // CONNECTING_TO_NETWORK is shown but gets the INFO style, because the style when below has
        // no branch for it.
        CruxBoltWftnpStatus.WftnpState.CONNECTING_TO_NETWORK -> {
            visible = true
            title = stringResource(id = R.string.system_health_check_dircon_connecting)
            description = if (hasDircon) {
                stringResource(id = R.string.system_health_check_dircon_connecting_desc)
            } else {
                stringResource(id = R.string.system_health_check_kickr_connecting_desc)
            }
        }
        // UNKNOWN is the only state that gets the warning style and icon.
        CruxBoltWftnpStatus.WftnpState.UNKNOWN -> {
            visible = true
            title = stringResource(id = R.string.system_health_check_dircon_device_error_sentence_cased)
            description = if (hasDircon) {
                stringResource(id = R.string.system_health_check_dircon_device_error_desc)
            } else {
                stringResource(id = R.string.system_health_check_kickr_device_error_desc)
            }
        }
    }

    WFAnimatedVisibility(
        modifier = modifier.fillMaxWidth(),
        visible = visible
    ) {
        // The style and icon are worked out again from status here and are not set in the when
        // above. For example, PAIRED_TO_APP with hasDircon true gives SUCCESS with the dircon
        // icon. CONNECTING_TO_NETWORK with hasDircon false gives INFO with the wifi icon.
        WFStatusView(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    top = WahooTheme.dimens.verticalPadding,
                    bottom = WahooTheme.dimens.verticalPadding
                ),
            title = title,
            detail = description,
            style = when {
                // DISCOVERABLE and PAIRED_TO_APP show SUCCESS and UNKNOWN shows WARNING. Every
                // other state, including CONNECTING_TO_NETWORK, CONNECTED_NO_NETWORK and
                // NO_NETWORK_ACCESS, shows INFO.
                status?.wftnpState == CruxBoltWftnpStatus.WftnpState.UNKNOWN -> {
                    WFStatusViewStyle.WARNING
                }
                status?.wftnpState == CruxBoltWftnpStatus.WftnpState.DISCOVERABLE -> {
                    WFStatusViewStyle.SUCCESS
                }
                status?.wftnpState == CruxBoltWftnpStatus.WftnpState.PAIRED_TO_APP -> {
                    WFStatusViewStyle.SUCCESS
                }
                else -> {
                    WFStatusViewStyle.INFO
                }
            },
            icon = when {
                // There is no branch for PAIRED_TO_APP here, so it falls through to the hasDircon check
                // and gets the dircon or wifi icon.
                status?.wftnpState == CruxBoltWftnpStatus.WftnpState.UNKNOWN -> {
                    R.drawable.ic_warning_outline
                }
                status?.wftnpState == CruxBoltWftnpStatus.WftnpState.DISCOVERABLE -> {
                    R.drawable.ic_checkmark
                }
                hasDircon -> {
                    R.drawable.ic_sensor_dircon
                }
                else -> {
                    R.drawable.ic_wifi
                }
            }
        )
    }
}

@Composable
private fun WifiStatusContent(
    modifier: Modifier = Modifier,
    model: WFNetworkStatusViewModel,
    navController: NavHostController
) {
    // Only hasBoltWifi is read here, to drive visibility. The signal level and saved network stay
    // as State objects and are passed on unread to WifiStatusButton.
    val hasBoltWifi by model.wftnp.hasBoltWifi.collectAsState()
    val wifiSignalLevel = model.wftnp.wifiSignalLevel.collectAsState()
    val savedNetwork = model.wftnp.savedNetwork.collectAsState()

    WFAnimatedVisibility(
        modifier = modifier.fillMaxWidth(),
        visible = hasBoltWifi
    ) {
        Column {
            WFHeader(
                text = stringResource(id = R.string.Wi_Fi),
                paddingValues = wfHeaderPadding(top = 0.dp)
            )

            WFCard(
                modifier = Modifier.fillMaxWidth()
            ) {
                // WifiStatusButton returns something callable, and it is invoked at once, so its
                // content is emitted inside this card.
                WifiStatusButton(model, navController, savedNetwork, wifiSignalLevel).invoke()
            }
        }
    }
}

@Composable
internal fun DirconStatusContent(
    modifier: Modifier = Modifier,
    model: WFNetworkStatusViewModel,
    scaffoldState: ScaffoldState,
    navController: NavHostController
) {
    val activity = LocalActivity.current as ComponentActivity
    // The scope is tied to this composition, so coroutines started through it by the status row
    // are cancelled when the section leaves composition.
    val scope = rememberCoroutineScope()
    val hasDircon by model.wftnp.hasDircon.collectAsState()
    val statusState = model.wftnp.wftnpStatus.collectAsState()
    val status by statusState
    // The remote sensor and the connection flag are passed to DirconStatusRow as State objects,
    // not values, together with the activity, the scope, the scaffold state and the model.
    val remoteSensorState = model.wftnp.dirconRemoteSensor.collectAsState()
    val isTnpConnectionState = model.info.isTnpConnection.collectAsState()

    WFAnimatedVisibility(
        modifier = modifier.fillMaxWidth(),
        visible = hasDircon
    ) {
        Column {
            WFCard(
                modifier = Modifier.fillMaxWidth()
            ) {
                // DirconStatusRow returns a callable that the trailing parentheses invoke at once
                // to emit the row into the card.
                DirconStatusRow(statusState, isTnpConnectionState, remoteSensorState, activity, navController, scope, scaffoldState, model)()
            }
        }
    }
}

@Composable
private fun NetworkInfoContent(
    modifier: Modifier = Modifier,
    model: WFNetworkStatusViewModel
) {
    // The network card is visible exactly when a WFTNP status has been received.
    val status by model.wftnp.wftnpStatus.collectAsState()

    WFAnimatedVisibility(
        modifier = modifier.fillMaxWidth(),
        visible = status != null
    ) {
        // A delegated local cannot be smart cast, so let unwraps the status, and nothing is drawn
        // whenever status is null.
        status?.let {
            Column {
                WFHeader(
                    text = stringResource(id = R.string.Network),
                    paddingValues = wfHeaderPadding(top = WahooTheme.dimens.verticalPaddingXLg)
                )

                WFCard(
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // The non-null status is passed in, and the callable that is returned is
                    // invoked at once to emit the details into the card.
                    NetworkInfoStatusDetails(status = it)()
                }
            }
        }
    }
}

@Composable
private fun SensorInfoContent(
    modifier: Modifier = Modifier,
    model: WFNetworkStatusViewModel
) {
    val sensorData by model.wftnp.wifiRemoteSensor.collectAsState()
    val hasDirconState = model.wftnp.hasDircon.collectAsState()
    val hasDircon by hasDirconState
    val firmware = model.wftnp.firmwareVersion.collectAsState()
    val serialNumber = model.wftnp.serialNumber.collectAsState()
    val hardwareVersion = model.wftnp.hardwareVersion.collectAsState()
    val cloudRegistrationId = model.wftnp.cloudRegistrationId.collectAsState()

    // The app profile is read again on every recomposition, and its dev flag decides what the
    // sensor details show.
    val isDev = CruxAppProfileType.isDev(StdCfgApp.getAppProfile(null))

    // The card appears if a Wi-Fi remote sensor is known or a Dircon is present. Either one is
    // enough.
    WFAnimatedVisibility(
        modifier = modifier.fillMaxWidth(),
        visible = sensorData != null || hasDircon
    ) {
        Column(
            modifier = Modifier
                .padding(top = WahooTheme.dimens.verticalPaddingXLg)
        ) {
            WFCard(
                modifier = Modifier.fillMaxWidth()
            ) {
                // This call resolves to a SensorInfoContent overload with six arguments, not to
                // this function, so there is no recursion. The values are passed as State objects.
                SensorInfoContent(hasDirconState, serialNumber, firmware, cloudRegistrationId, hardwareVersion, isDev)
            }
        }
    }
}

@Composable
private fun AutomaticFirmwareUpgradeContent(
    modifier: Modifier = Modifier,
    model: WFNetworkStatusViewModel
) {
    val wifiStatus by model.wftnp.wifiStatus.collectAsState()
    val hasBoltWifi by model.wftnp.hasBoltWifi.collectAsState()
    // isAlphaPlus is checked against the profile read from StdCfgApp on each recomposition.
    val isAlpha = CruxAppProfileType.isAlphaPlus(StdCfgApp.getAppProfile(null))

    // All three conditions must hold: wifiStatus is non-null with connectionState 2, the profile
    // is alpha-plus, and hasBoltWifi is true. A null wifiStatus makes the first comparison false.
    WFAnimatedVisibility(
        modifier = modifier.fillMaxWidth(),
        visible = wifiStatus?.connectionState == 2 && isAlpha && hasBoltWifi
    ) {
        // The code gives this alpha-only button no action.
        WFButton(
            text = "AutoFWU (Alpha+ Only)",
            onClick = {}
        )
    }
}

// Easter egg firmware upgrade menu
internal fun showEasterEggMenuFirmwareUpgrade(context: Context, navController: NavHostController, scope: CoroutineScope, scaffoldState: ScaffoldState, model: WFNetworkStatusViewModel, remoteDircon: StdRemoteSensor) {
    // The route depends on the remote sensor. Without a firmware checker, it only logs. With more
    // than one available version, it opens firmware selection for the parent sensor and this
    // remote sensor's ids, with updateProxy false. For example, two versions lead to the selection
    // screen, while zero or one leads to a direct check.
    val availableFirmware = remoteDircon.availableVersions
    val checker = remoteDircon.firmwareChecker
    if (checker == null) {
        Log.e(TAG, "showEasterEggMenuFirmwareUpgrade no remoteDirconChecker")
    } else {
        if (availableFirmware.size > 1) {
            navController.navigate(
                destination = WFNavHostDestination.SelectRemoteSensorFirmware,
                args = WFNavHostDestinationArgs.SelectFirmware(
                    sensorId = model.sensor.sensorId,
                    remoteSensorIds = remoteDircon.sensorId.sensorIds,
                    updateProxy = false
                )
            )
        } else {
            // The value named manufacturer is read from serialNumber and is passed in that
            // position to the checker.
            val firmware = remoteDircon.firmwareVersion
            val hardware = remoteDircon.hardwareVersion
            val manufacturer = remoteDircon.serialNumber
            // An empty firmware or hardware string stops the check, and only an error snackbar is
            // shown.
            if (firmware.isEmpty() || hardware.isEmpty()) {
                // The snackbar is posted from a coroutine on the given scope, which lets this
                // plain, non-composable function show it.
                scope.launch {
                    scaffoldState.snackbarHostState.showSnackbar(context.getString(R.string.ff_error_no_versions_found), type = WFSnackBarType.ERROR, duration = SnackbarDuration.Short)
                }
            } else {
                // The check starts with the fixed flag true, and a short info snackbar then
                // reports that checking has begun.
                checker.checkFirmwareUsingHardwareVersionV2(firmware, hardware, manufacturer, true)
                scope.launch {
                    scaffoldState.snackbarHostState.showSnackbar(context.getString(R.string.firmware_upgrade_checking), type = WFSnackBarType.INFO, duration = SnackbarDuration.Short)
                }
            }
        }
    }
}

/**
 * Update-now action of the Dircon status: Bluetooth must be on before the update screen opens;
 * with Bluetooth off only the dialog flag is raised. A null sensor makes the click do nothing.
 */
private fun dirconFwuUpdateNowAction(
    context: Context,
    showBluetoothDialog: MutableState<Boolean>,
    activity: ComponentActivity,
    remoteSensor: StdRemoteSensor?,
    model: WFNetworkStatusViewModel
) {
    // When Bluetooth is off, raising the flag makes DirconFwuContent show its enable dialog on the
    // next composition. The early return keeps the update screen from opening.
    if (BluetoothAdapterFactory.getDefaultAdapter().isEnabled(context).not()) {
        showBluetoothDialog.value = true
        return
    }
    remoteSensor?.let {
        // The update activity is started for the parent sensor with a list that holds only this
        // remote sensor's id.
        WFFwuActivity.launch(
            activity,
            model.sensor,
            listOf(it.sensorId),
            false,
            null,
            true,
            false
        )
    }
}
