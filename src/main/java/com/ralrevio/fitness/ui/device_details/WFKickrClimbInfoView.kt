/*
 * Shows the device-information screen for a KICKR CLIMB attached to a proxy sensor: the id
 * overload looks the sensor up, and the sensor overload builds view models keyed to it, holds a
 * request on the sensor while composed, and leaves through onNavigateUp whenever the climb remote
 * sensor can no longer be found. The body stacks a firmware-update card, a header with icon, name
 * and connection state, and a card of climb details, whose climb-dependent parts appear only while
 * the model's climb remote sensor flow holds a value. HeaderContent records where its title text
 * sits, and TopAppBar reads those numbers from the shared view state to fade its own title in as
 * the header title scrolls under the bar. Ten taps on the header icon under a beta-plus profile
 * call showEasterEggMenuFirmwareUpgrade, which, depending on how many firmware versions are known,
 * starts a hardware-based firmware check or navigates to a firmware selection screen.
 */
package com.ralrevio.fitness.ui.device_details

import android.content.Context
import android.util.Log
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldState
import androidx.compose.material.SnackbarDuration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavHostController
import com.ralrevio.common.util.Array
import com.ralrevio.compose.R as WFR
import com.ralrevio.compose.extensions.applyHorizontalPadding
import com.ralrevio.compose.extensions.applyNavigationBarPaddingIfHasSoftKeys
import com.ralrevio.compose.extensions.noRippleClickable
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.DefaultBackButton
import com.ralrevio.compose.ui.WFAlertDialog
import com.ralrevio.compose.ui.WFAnimatedVisibility
import com.ralrevio.compose.ui.WFCard
import com.ralrevio.compose.ui.WFDivider
import com.ralrevio.compose.ui.WFModalBottomSheetDialog
import com.ralrevio.compose.ui.WFScrollableTopAppBar
import com.ralrevio.compose.ui.WFSignalStrengthView
import com.ralrevio.compose.ui.WFSnackBarHost
import com.ralrevio.compose.ui.WFSnackBarType
import com.ralrevio.compose.ui.WFStatusView
import com.ralrevio.compose.ui.WFStatusViewAction
import com.ralrevio.compose.ui.WFStatusViewStyle
import com.ralrevio.compose.ui.WFText
import com.ralrevio.compose.ui.WFTitleItem
import com.ralrevio.compose.ui.WFTopAppBarDefaults
import com.ralrevio.compose.ui.rememberWFModalBottomSheetDialogState
import com.ralrevio.compose.ui.showSnackbar
import com.ralrevio.compose.util.LocalActivity
import com.ralrevio.compose.util.WFFullScreenSystemBarsHandler
import com.ralrevio.compose.util.WFProductTypeResources
import com.ralrevio.compose.util.WFViewModelLifecycleHandler
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothAdapterFactory
import com.ralrevio.crux.codecs.bolt.CruxBoltSensorId
import com.ralrevio.crux.data_types.CruxAppProfileType
import com.ralrevio.cruxjni.crux.sensor.processors.fwu.CruxSensorFirmwareVersion
import com.ralrevio.fitness.R
import com.ralrevio.fitness.ui.activity.WFFwuActivity
import com.ralrevio.fitness.ui.navigation.WFNavHostDestination
import com.ralrevio.fitness.ui.navigation.WFNavHostDestinationArgs
import com.ralrevio.fitness.ui.navigation.navigate
import com.ralrevio.fitness.ui.state.WFKickrClimbInfoViewState
import com.ralrevio.fitness.ui.state.rememberWFKickrClimbInfoViewState
import com.ralrevio.fitness.ui.view.WFEasterEggBottomSheetContent
import com.ralrevio.fitness.ui.view.WFTextDisplayBottomSheetContent
import com.ralrevio.fitness.viewmodel.WFNetworkReachabilityViewModel
import com.ralrevio.fitness.viewmodel.WFSensorViewModel
import com.ralrevio.support.database.StdCfgApp
import com.ralrevio.support.stdprocessors.StdRemoteSensor
import com.ralrevio.support.stdprocessors.StdRemoteSensorProcessor
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Serves both as the log tag and as the key passed to sensor.request and sensor.release, so the
 * release in onDispose matches the earlier request.
 */
private const val TAG = "WFKickrClimbInfoView"

/**
 * Resolves the sensor by id and delegates to the sensor overload; all other parameters are passed
 * through unchanged.
 */
@Composable
fun WFKickrClimbInfoView(
    modifier: Modifier = Modifier,
    navController: NavHostController,
    isModal: Boolean,
    isActive: Boolean,
    isTabBarVisible: Boolean,
    sensorId: Int,
    onNavigateUp: () -> Unit,
) {
    // When the manager has no sensor for this id, nothing is composed, so the caller gets an empty
    // area rather than an error.
    StdSensorManager.get().getSensor(sensorId)?.let { sensor ->
        WFKickrClimbInfoView(
            modifier = modifier,
            navController = navController,
            isModal = isModal,
            isActive = isActive,
            isTabBarVisible = isTabBarVisible,
            sensor = sensor,
            onNavigateUp = onNavigateUp,
        )
    }
}

/**
 * Wires lifecycle, view models and sensor ownership, then lays out the scrollable body; navigation
 * away is reported only through onNavigateUp.
 */
@Composable
fun WFKickrClimbInfoView(
    modifier: Modifier = Modifier,
    navController: NavHostController,
    isModal: Boolean,
    isActive: Boolean,
    isTabBarVisible: Boolean,
    sensor: StdSensor,
    onNavigateUp: () -> Unit,
) {
    val context = LocalContext.current

    // This state is shared by the top bar and the header: it carries the scaffold state for
    // snackbars, the scroll state, and the title position and height used for the title fade.
    val state = rememberWFKickrClimbInfoViewState()

    // The key includes the sensor name, so two different sensors in the same ViewModelStore get
    // separate models, while recompositions for the same sensor reuse the stored one.
    val sensorModel: WFSensorViewModel =
        viewModel(key = "WFKickrClimbInfoView-${sensor.name}",
            factory = viewModelFactory {
                // The initializer runs only when no model exists under the key yet; later
                // compositions receive the existing instance and ignore the sensor passed here.
                initializer {
                    WFSensorViewModel(sensor)
                }
            })

    // No key is given, so the store holds a single instance of this type; the listener passed at
    // creation belongs to the first composition, which is why it is reassigned just below.
    val networkReachabilityModel: WFNetworkReachabilityViewModel =
        viewModel(factory = viewModelFactory {
            initializer {
                // The listener is given the current context and view state so it can act on this
                // screen.
                WFNetworkReachabilityViewModel(context, onNetworkReachabilityChanged = ClimbNetworkReachabilityListener(context, state))
            }
        })
    // The model outlives a recreated activity, so its callback is set in every composition.
    networkReachabilityModel.onNetworkReachabilityChanged = ClimbNetworkReachabilityListener(context, state)

    // Leaves the screen once the climb is no longer attached to this sensor
    val stdRemoteSensorProcessorListener by remember {
        // Kept in remembered state so the same listener object is started in onStart and stopped
        // in onStop; it captures the sensor and onNavigateUp from the first composition.
        mutableStateOf(object : StdRemoteSensorProcessor.Listener() {
            override fun onSensorStatus(
                proxySensorId: Int,
                remoteSensorId: CruxBoltSensorId,
            ) {
                // Status events for other proxy sensors are ignored; only this screen's sensor is
                // checked.
                if (sensor.sensorId == proxySensorId) {
                    // An event alone does not close the screen: it navigates up only when the
                    // sensor no longer reports a KICKR CLIMB remote sensor.
                    if (sensor.getRemoteSensorOfType(ProductType.WAHOO_KICKR_CLIMB) == null) {
                        onNavigateUp()
                    }
                }
            }
        })
    }
    // The listener runs only between start and stop, so events arriving while stopped are missed;
    // the onResume check below covers a climb that was removed during that time.
    WFViewModelLifecycleHandler(
        viewModels = listOf(sensorModel, networkReachabilityModel),
        onResume = {
            if (sensor.getRemoteSensorOfType(ProductType.WAHOO_KICKR_CLIMB) == null) {
                // Same rule as the listener: no climb remote sensor on resume means the screen has
                // nothing to show and leaves.
                onNavigateUp()
            }
        },
        onStart = {
            stdRemoteSensorProcessorListener.start(context)
        },
        onStop = {
            stdRemoteSensorProcessorListener.stop()
        },
    )

    // Keyed on Unit, so the request is made once when the screen enters composition and released
    // once when it leaves, not on every recomposition.
    DisposableEffect(Unit) {
        sensor.request(TAG)
        onDispose { sensor.release(TAG) }
    }

    // Only the active screen adjusts the system bars, so an inactive screen does not override the
    // bar colours of whichever screen is in front.
    if (isActive) {
        WFFullScreenSystemBarsHandler(
            color = Color.Transparent,
            navigationBarColor = WahooTheme.colors.backgroundDefault,
        )
    }

    // The top bar and the body share state.scrollState, which lets the bar react to how far the
    // column has scrolled.
    Scaffold(modifier = modifier
        .applyNavigationBarPaddingIfHasSoftKeys()
        .fillMaxSize(),
        scaffoldState = state.scaffoldState,
        topBar = { TopAppBar(state = state, isModal = isModal, onNavigateUp = onNavigateUp) },
        snackbarHost = { WFSnackBarHost(hostState = it) },
        backgroundColor = WahooTheme.colors.backgroundDefault) { padding ->
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(padding)
                .verticalScroll(state.scrollState)) {
            // Fixed gap above the first section; the firmware card below may be hidden, so the
            // header can sit directly under this spacer.
            Spacer(modifier = Modifier.size(WahooTheme.dimens.verticalPadding))

            FirmwareUpdateContent(
                modifier = Modifier
                    .fillMaxWidth()
                    .applyHorizontalPadding(WahooTheme.deviceSettings.screenWidthDp), model = sensorModel)

            HeaderContent(modifier = Modifier
                .fillMaxWidth()
                .applyHorizontalPadding(WahooTheme.deviceSettings.screenWidthDp),
                viewModel = sensorModel,
                state = state,
                navController = navController)

            // The bottom padding adds verticalPadding to either nothing or the navigation bar
            // height: with the tab bar visible it is 0 plus verticalPadding, otherwise for example
            // 48dp plus 16dp gives 64dp, keeping the last card clear of the system bar.
            SensorInfoContent(
                modifier = Modifier
                    .fillMaxWidth()
                    .applyHorizontalPadding(WahooTheme.deviceSettings.screenWidthDp)
                    .padding(bottom = (if (isTabBarVisible) 0.dp
                                        else WahooTheme.deviceSettings.navigationBarsHeightDp) + WahooTheme.dimens.verticalPadding),
                model = sensorModel)
        }
    }
}

/**
 * A scrollable app bar whose title opacity follows the header title's position, showing a close
 * icon in modal mode and a back button otherwise.
 */
@Composable
private fun TopAppBar(
    modifier: Modifier = Modifier,
    state: WFKickrClimbInfoViewState,
    isModal: Boolean,
    onNavigateUp: () -> Unit,
) {
    // Height of the bar in pixels, updated each time it is laid out; it starts at 0 before the
    // first measurement.
    var height by remember { mutableIntStateOf(0) }
    // Opacity is how much of the header title lies under the bar: with a 150px bar, title top at
    // 200 and height 40, (150-200)/40 = -1.25 clamps to 0; at top 130 it gives 0.5; at 110 or
    // above it clamps to 1.
    val titleAlpha by remember {
        derivedStateOf {
            ((height - state.titlePositionY) / state.titleHeight).coerceIn(0f, 1f)
        }
    }
    WFScrollableTopAppBar(
        modifier = modifier.onGloballyPositioned { height = it.size.height },
        colors = WFTopAppBarDefaults.topAppBarColors(
            containerColor = WahooTheme.colors.backgroundDefault,
            scrolledContainerColor = WahooTheme.colors.backgroundPaperElevation4),
        navigationIcon = {
            if (isModal) {
                // Both icons trigger the same onNavigateUp through onNavigationIconClicked; only
                // the drawable differs.
                Image(painter = painterResource(id = R.drawable.ic_close),
                    contentDescription = "close",
                    modifier = Modifier.size(WahooTheme.dimens.iconSize),
                    colorFilter = ColorFilter.tint(it))
            } else {
                DefaultBackButton(it)
            }
        },
        homeAsUpEnabled = true,
        onNavigationIconClicked = onNavigateUp,
        scrollState = state.scrollState,
        titleContent = {
            WFText(
                modifier = Modifier.alpha(titleAlpha),
                text = stringResource(R.string.Device_information),
                color = WahooTheme.colors.textPrimary,
                fontFamily = WahooTheme.font.defaultFontFamily,
                fontWeight = WFTopAppBarDefaults.titleFontWeight,
                fontSize = WFTopAppBarDefaults.titleSize,
                letterSpacing = WahooTheme.font.appBarLetterSpacing,
            )
        },
    )
}

/**
 * Shows the climb's icon, display name and connection status, and hosts the hidden tap gesture; it
 * also writes the title position into state for the top bar.
 */
@Composable
fun HeaderContent(
    modifier: Modifier = Modifier,
    viewModel: WFSensorViewModel,
    state: WFKickrClimbInfoViewState,
    navController: NavHostController,
) {
    val activity = LocalActivity.current
    val coroutineScope = rememberCoroutineScope()
    // While this flow holds null the header body is skipped entirely, though the easter-egg sheet
    // below can still be composed.
    val remoteClimb by viewModel.kickr.climbRemoteSensor.collectAsState()

    // Controls whether the easter-egg bottom sheet is shown; closing or dismissing the sheet sets
    // it back to false.
    var showEasterEggModal by remember { mutableStateOf(false) }

    remoteClimb?.let { sensorData ->
        val displayName by sensorData.displayName.collectAsState()
        // Signal strength fed to the signal view when the climb is available.
        val rssi by sensorData.rssi.collectAsState()
        val isClimbAvailable by viewModel.kickr.isClimbAvailable.collectAsState()

        // Tap counter remembered inside the non-null branch, so it resets if the climb disappears
        // and the branch leaves composition.
        var clickCount by remember { mutableIntStateOf(0) }

        Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
            // The icon and its spacer appear only when the product type does not map to a generic
            // icon; the drawable itself is always the KICKR CLIMB icon.
            if (!WFProductTypeResources.getIconOneAppIsGeneric(viewModel.sensor.productType)) {
                Image(painter = painterResource(
                    id = WFProductTypeResources.getIconOneApp(ProductType.WAHOO_KICKR_CLIMB, false)),
                    contentDescription = displayName,
                    modifier = Modifier
                        .size(120.dp)
                        .noRippleClickable {
                            // Ten taps open the firmware selection for beta users
                            clickCount++

                            if (clickCount > 9) {
                                // The counter is cleared on the tenth tap regardless of profile,
                                // so another ten taps are needed to trigger again.
                                clickCount = 0

                                // Only a beta-plus app profile continues to the firmware menu;
                                // other profiles just get the counter reset.
                                if (CruxAppProfileType.isBetaPlus(StdCfgApp.getAppProfile(null))) {
                                    // Runs synchronously on the tap; any snackbars it shows are
                                    // launched in this composable's coroutine scope.
                                    showEasterEggMenuFirmwareUpgrade(
                                        context = activity,
                                        navController = navController,
                                        scope = coroutineScope,
                                        scaffoldState = state.scaffoldState,
                                        model = viewModel,
                                        remoteClimb = sensorData.remoteSensor
                                    )
                                }
                            }
                        },
                    colorFilter = if (WFProductTypeResources.getIconOneAppIsGeneric(viewModel.sensor.productType)) ColorFilter.tint(WahooTheme.colors.textSecondary) else null)
                Spacer(modifier = Modifier.size(WahooTheme.dimens.verticalPaddingMd))
            }

            // The measured root Y and height of this text are what TopAppBar uses to compute its
            // title alpha.
            WFText(
                modifier = Modifier.onGloballyPositioned {
                    state.titlePositionY = it.positionInRoot().y
                    // Stored as a float so the alpha division in TopAppBar stays in floating
                    // point.
                    state.titleHeight = it.size.height.toFloat()
                },
                text = displayName!!,
                fontWeight = WahooTheme.font.weight.fontWeightsMedium,
                fontSize = WahooTheme.font.size.fontSize2xl,
            )

            Spacer(modifier = Modifier.size(WahooTheme.dimens.verticalPaddingMd))

            Row(verticalAlignment = Alignment.CenterVertically) {
                // Cross-fades between the signal-strength view and a warning icon whenever
                // availability changes.
                Crossfade(targetState = isClimbAvailable, label = "") { isAvailable ->
                    if (isAvailable) {
                        WFSignalStrengthView(rssi)
                    } else {
                        // Warning icon shown when the climb is unavailable, tinted with the
                        // warning colour.
                        Image(painter = painterResource(id = WFR.drawable.ic_warning_outline),
                            contentDescription = displayName,
                            modifier = Modifier.size(WahooTheme.dimens.iconSizeSm),
                            colorFilter = ColorFilter.tint(WahooTheme.colors.warningMain))
                    }
                }
                Spacer(modifier = Modifier.size(WahooTheme.dimens.listItemSpacing))

                // The label follows the same availability flag as the icon above, so text and icon
                // always agree.
                WFText(
                    text = stringResource(if (isClimbAvailable) R.string.Connected
                                          else R.string.Not_available),
                    color = WahooTheme.colors.textSecondary,
                    fontSize = WahooTheme.font.size.fontSizeLg,
                    fontWeight = WahooTheme.font.weight.fontWeightsMedium)
            }

            Spacer(modifier = Modifier.size(WahooTheme.dimens.verticalPaddingXLg))
        }
    }

    // The sheet state is remembered only while the flag is true, so each opening starts with a new
    // sheet state.
    if (showEasterEggModal) {
        val modalSheetState = rememberWFModalBottomSheetDialogState()
        WFModalBottomSheetDialog(onDismissRequest = { showEasterEggModal = false },
            sheetState = modalSheetState) {
            WFEasterEggBottomSheetContent(
                viewModel = viewModel,
                sheetState = modalSheetState,
                navController = navController,
                scope = coroutineScope,
                scaffoldState = state.scaffoldState,
                onClose = { showEasterEggModal = false })
        }
    }
}

/**
 * Offers a firmware update for the climb when one is required, with optional release notes and a
 * Bluetooth prompt before launching the update.
 */
@Composable
private fun FirmwareUpdateContent(
    modifier: Modifier = Modifier,
    model: WFSensorViewModel,
) {
    val coroutineScope = rememberCoroutineScope()
    val activity = LocalActivity.current
    val context = LocalContext.current
    // Everything that needs the climb is inside the let below; the Bluetooth dialog sits outside
    // so it can still be shown if the climb disappears.
    val kickrClimb by model.kickr.climbRemoteSensor.collectAsState()
    var showBluetoothDialog by remember { mutableStateOf(false) }
    var showReleaseNotes by remember { mutableStateOf(false) }

    kickrClimb?.let { sensorData ->
        val isFirmwareUpgradeRequired by sensorData.isFirmwareUpgradeRequired.collectAsState()
        val recommendedVersion by sensorData.recommendedFirmwareVersion.collectAsState()
        val recommendedVersionReleaseNotes by sensorData.recommendedFirmwareVersionReleaseNotes.collectAsState()

        // Rebuilt on every recomposition; the release-notes action is added only when notes exist,
        // and Update now is always the last action.
        val actions = mutableListOf<WFStatusViewAction>().apply {
            if (!recommendedVersionReleaseNotes.isNullOrEmpty()) {
                add(WFStatusViewAction(stringResource(R.string.Release_notes)) { showReleaseNotes = true })
            }

            add(WFStatusViewAction(stringResource(R.string.Update_now)) {
                // Bluetooth is checked at tap time, not at composition, so turning it off after
                // the card appears is still caught.
                val bluetoothAdapter = BluetoothAdapterFactory.getDefaultAdapter()
                if (!bluetoothAdapter.isEnabled(context)) {
                    showBluetoothDialog = true
                    // Returns from the click lambda only, leaving the dialog flag set so the
                    // prompt appears on the next composition.
                    return@WFStatusViewAction
                }

                // Passes the proxy sensor with just the climb's remote id and updateProxy false,
                // so only the climb is named as the update target.
                WFFwuActivity.launch(
                    activity = activity,
                    proxySensor = model.sensor,
                    remoteSensorIds = listOf(sensorData.remoteSensor.sensorId),
                    updateProxy = false,
                )
            })
        }

        // The card animates in and out as the upgrade-required flag changes; actions are built
        // even while hidden.
        WFAnimatedVisibility(visible = isFirmwareUpgradeRequired, modifier = modifier) {
            Column(horizontalAlignment = Alignment.Start) {
                WFStatusView(modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = WahooTheme.dimens.verticalPadding), style = WFStatusViewStyle.INFO,
                    icon = R.drawable.ic_firmware_update,
                    title = stringResource(R.string.Update_available),
                    detail = stringResource(R.string.Version_is_available_for_update_android,
                        recommendedVersion ?: ""),
                    actions = actions)
                // Extra gap so the header below is separated from the card when it is visible.
                Spacer(modifier = Modifier.size(WahooTheme.dimens.verticalPaddingXLg))
            }
        }

        // Shows the recommended version's release notes; null notes are shown as an empty string.
        if (showReleaseNotes) {
            val modalSheetState = rememberWFModalBottomSheetDialogState()
            WFModalBottomSheetDialog(onDismissRequest = { showReleaseNotes = false },
                sheetState = modalSheetState) {
                WFTextDisplayBottomSheetContent(
                    title = stringResource(R.string.Release_notes),
                    text = recommendedVersionReleaseNotes ?: "",
                    onClose = { showReleaseNotes = false })
            }
        }
    }

    // Confirm both closes the dialog and asks the default adapter to enable Bluetooth; the user
    // must tap Update now again afterwards.
    if (showBluetoothDialog) {
        WFAlertDialog(
            title = stringResource(R.string.Onboarding_enable_bluetooth_request),
            confirmText = stringResource(R.string.Allow),
            onConfirm = {
                showBluetoothDialog = false
                BluetoothAdapterFactory.getDefaultAdapter().enable(context)
            },
            cancelText = stringResource(R.string.Cancel),
            onCancel = { showBluetoothDialog = false },
            onDismiss = { showBluetoothDialog = false })
    }
}

/**
 * Lists firmware, serial, tilt limits, hub height, registration and ANT id for the climb, showing
 * n/a for any value that is empty or absent.
 */
@Composable
private fun SensorInfoContent(
    modifier: Modifier = Modifier,
    model: WFSensorViewModel,
) {
    // Collected inline and read immediately, so the card is composed only while a climb remote
    // sensor is present.
    model.kickr.climbRemoteSensor.collectAsState()
        .value?.let { climbRemoteSensor ->
            val tiltLimitMin by model.kickr.tiltLimitMin.collectAsState()
            val tiltLimitMax by model.kickr.tiltLimitMax.collectAsState()
            val hubHeight by model.kickr.hubHeight.collectAsState()
            val firmwareVersion by climbRemoteSensor.firmwareVersion.collectAsState()
            val serialNumber by climbRemoteSensor.serialNumber.collectAsState()
            val cloudRegistrationId by climbRemoteSensor.cloudRegistrationId.collectAsState()
            val antId by climbRemoteSensor.antId.collectAsState()

            WFCard(modifier = modifier.fillMaxWidth()) {
                Column {
                    // Empty strings from the sensor are replaced with the n/a text via ifEmpty.
                    WFTitleItem(title = stringResource(R.string.Firmware_version),
                        value = firmwareVersion
                            .ifEmpty { stringResource(R.string.n_a) })
                    WFDivider()
                    WFTitleItem(title = stringResource(R.string.Serial_number),
                        value = serialNumber
                            .ifEmpty { stringResource(R.string.n_a) })
                    WFDivider()
                    // A null limit shows n/a; otherwise the number is suffixed with a percent
                    // sign, so 10 becomes "10%".
                    WFTitleItem(
                        title = stringResource(R.string.climb_minimum_tilt_sentence_cased),
                        value = tiltLimitMin?.let { "$it%" } ?: stringResource(R.string.n_a))
                    WFDivider()
                    WFTitleItem(
                        title = stringResource(R.string.climb_maximum_tilt_sentence_cased),
                        value = tiltLimitMax?.let { "$it%" } ?: stringResource(R.string.n_a))
                    WFDivider()
                    // A null hub height shows n/a; otherwise it is suffixed with mm, so 600
                    // becomes "600mm".
                    WFTitleItem(
                        title = stringResource(R.string.climb_hub_height_sentence_cased),
                        value = hubHeight?.let { "${it}mm" } ?: stringResource(R.string.n_a))
                    // The registration row appears only for an id above zero, and carries its own
                    // divider so no stray divider is left when it is hidden.
                    if (cloudRegistrationId > 0) {
                        Column {
                            WFDivider()
                            WFTitleItem(title = stringResource(R.string.Registration_status),
                                value = stringResource(R.string.Registered))
                        }
                    }
                    WFDivider()
                    // An ANT id of -1 is shown as n/a; any other value is printed as a number.
                    WFTitleItem(title = stringResource(R.string.ANT_ID),
                        value = if (antId != -1) antId.toString() else stringResource(R.string.n_a))
                }
            }
        }
}

/**
 * Triggered by the hidden tap gesture; it needs the climb's firmware checker and chooses between a
 * hardware-based check and a version selection screen by how many versions are known.
 */
internal fun showEasterEggMenuFirmwareUpgrade(
    context: Context,
    navController: NavHostController,
    scope: CoroutineScope,
    scaffoldState: ScaffoldState,
    model: WFSensorViewModel,
    remoteClimb: StdRemoteSensor,
) {
    // The number of entries in this list decides which branch runs below.
    val availableVersions: List<CruxSensorFirmwareVersion> = remoteClimb.availableVersions
    val remoteClimbChecker = remoteClimb.firmwareChecker

    // Without a checker the function only logs and returns, so the user sees no feedback.
    if (remoteClimbChecker == null) {
        Log.e(TAG, "showEasterEggMenuFirmwareUpgrade no remoteClimbChecker")
        return
    }

    // At most one version known: check the firmware against the hardware version
    if (availableVersions.size <= 1) {
        // The firmware, hardware and serial strings are read from the remote sensor and passed
        // unchanged to the checker.
        val firmwareVersion: String = remoteClimb.firmwareVersion
        val hardwareVersion: String = remoteClimb.hardwareVersion
        val serialString: String = remoteClimb.serialNumber

        // Either version string being empty stops the check and shows an error snackbar instead.
        if (firmwareVersion.isEmpty() || hardwareVersion.isEmpty()) {
            scope.launch {
                scaffoldState.snackbarHostState.showSnackbar(
                    title = context.getString(R.string.ff_error_no_versions_found),
                    type = WFSnackBarType.ERROR,
                    duration = SnackbarDuration.Short)
            }
            return
        }

        // The check is started here and its result is not awaited; the snackbar below only says
        // that checking has begun.
        remoteClimbChecker.checkFirmwareUsingHardwareVersionV2(firmwareVersion,
            hardwareVersion,
            serialString,
            true)

        // Launched in the caller's scope, so the function returns before the snackbar appears.
        scope.launch {
            scaffoldState.snackbarHostState.showSnackbar(
                title = context.getString(R.string.firmware_upgrade_checking),
                type = WFSnackBarType.INFO,
                duration = SnackbarDuration.Short)
        }

        return
    }

    // Several versions available: let the user pick one
    val sensorIds: Array<Int> = remoteClimb.sensorId.sensorIds
    // Opens the firmware selection with the proxy sensor id, the remote sensor ids and false as
    // the last argument.
    navController.navigate(destination = WFNavHostDestination.SelectRemoteSensorFirmware,
        args = WFNavHostDestinationArgs.SelectFirmware(model.sensor.sensorId,
            sensorIds as List<Int>,
            false))
}
