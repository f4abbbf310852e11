/*
 * Builds the devices tab: a nested navigation host whose home screen lists paired ELEMNT units,
 * devices under a KICKR header, and sensors, with routes to their detail screens. WFDevicesTabView
 * wires up back handling and the routes. The internal Content sets up the scaffold, top bar,
 * add-device sheet and activity launchers, then passes a WFDevicesTabViewModel to the private
 * Content, which picks an empty state or the list. The three paired lists are StateFlows read by
 * both the top bar and the body, so the top bar's Pair new action and the empty-state button cover
 * opposite cases. Row taps navigate through the shared NavHostController, and swipes open a forget
 * dialog that unpairs through the row's WFSensorViewModel.
 */
package com.ralrevio.fitness.ui.tabs

import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.animation.Crossfade
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Scaffold
import androidx.compose.material.rememberScaffoldState
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.PullToRefreshState
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavHostController
import com.ralrevio.compose.extensions.applyHorizontalPadding
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFAlertDialog
import com.ralrevio.compose.ui.WFAnimatedVisibility
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFButtonContentPaddingBottom
import com.ralrevio.compose.ui.WFButtonContentPaddingTop
import com.ralrevio.compose.ui.WFButtonStyle
import com.ralrevio.compose.ui.WFCenterAlignedTopAppBar
import com.ralrevio.compose.ui.WFHeader
import com.ralrevio.compose.ui.WFMediumTopAppBar
import com.ralrevio.compose.ui.WFModalBottomSheetDialog
import com.ralrevio.compose.ui.WFText
import com.ralrevio.compose.ui.rememberWFModalBottomSheetDialogState
import com.ralrevio.compose.ui.wfHeaderPadding
import com.ralrevio.compose.util.LocalActivity
import com.ralrevio.compose.util.WFFullScreenSystemBarsHandler
import com.ralrevio.compose.util.WFViewModelLifecycleHandler
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.fitness.R
import com.ralrevio.fitness.ui.activity.WFAddDeviceActivity
import com.ralrevio.fitness.ui.activity.WFQrScanActivity
import com.ralrevio.fitness.ui.activity.WFQuickStartElemntActivity
import com.ralrevio.fitness.ui.device_details.WFDeviceDetailsNavHost
import com.ralrevio.fitness.ui.navigation.WFNavHostDestination
import com.ralrevio.fitness.ui.navigation.WFNavHostDestinationArgs
import com.ralrevio.fitness.ui.navigation.composable
import com.ralrevio.fitness.ui.navigation.navigate
import com.ralrevio.fitness.ui.view.WFAddDeviceModalBottomSheetContent
import com.ralrevio.fitness.ui.view.WFDeviceView
import com.ralrevio.fitness.utils.WFExperimentalFeature
import com.ralrevio.fitness.utils.WFSensorQueryUtils
import com.ralrevio.fitness.utils.isGen3BikeComputerFirstRunComplete
import com.ralrevio.fitness.viewmodel.WFDevicesTabViewModel
import com.ralrevio.fitness.viewmodel.WFSensorViewModel
import com.ralrevio.support.stdprocessors.StdRemoteSensor
import kotlinx.coroutines.launch

/**
 * Entry point of the tab. isActive gates back handling, so a tab that is composed but not selected
 * does not take system back presses.
 */
@Composable
fun WFDevicesTabView(
    modifier: Modifier = Modifier,
    navController: NavHostController,
    isActive: Boolean,
    onBackPressed: () -> Unit
) {
    // Enables the controller's own back-press callback only while this tab is active; otherwise an
    // inactive tab's controller could still pop its stack on a system back.
    navController.enableOnBackPressed(isActive)

    // Pops one level of this tab's stack. navigateUp returns false when there is nothing left to
    // pop, and only then is the press handed to the caller through onBackPressed.
    BackHandler(isActive) {
        if (!navController.navigateUp()) {
            onBackPressed();
        }
    }

    // Home is the start destination, so navigateUp above fails once the user is back at the list.
    WFDeviceDetailsNavHost(
        modifier = modifier,
        navController = navController,
        startDestination = WFNavHostDestination.Home,
        isActive = isActive,
        isTabBarVisible = true
    ) {
        // The value returned by WFDevicesTabNavContent is invoked straight away with this
        // destination's receiver and lambda argument.
        composable(WFNavHostDestination.Home, content = { WFDevicesTabNavContent(navController, isActive)(this, it) })

        // The detail routes are registered here because the list navigates to them with arguments.
        composable(
            WFNavHostDestination.DeviceDetails,
            WFNavHostDestination.DeviceDetails.navArguments()
        ) {
            // Detail screen for a device or sensor, reached from the devices and sensors rows in
            // ItemsContent with a SensorIdArg.
            SensorDetailsDestination(navController, isActive)(this, it)
        }

        composable(
            WFNavHostDestination.ElemntDetails,
            WFNavHostDestination.ElemntDetails.navArguments()
        ) {
            // Reached from an ELEMNT row with an AppTokenArg, but only once that unit's first-run
            // setup is complete.
            AppTokenDetailsDestination(isActive, navController)(this, it)
        }
    }
}

/**
 * Screen-level setup for the Home destination. This overload takes navController and isActive. The
 * private Content below takes model, controller and onPairNew, and the Scaffold body selects that
 * one through its named arguments.
 */
@Composable
internal fun Content(
    modifier: Modifier = Modifier,
    navController: NavHostController,
    isActive: Boolean
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    val state = rememberScaffoldState()

    val scrollBehavior = TopAppBarDefaults.exitUntilCollapsedScrollBehavior(rememberTopAppBarState())

    // Shared by the top bar action and the empty-state button. While it is true, the add-device
    // bottom sheet below is composed.
    val isShowingModal = remember { mutableStateOf(false) }
    // Seeded from the current feature flag, then kept current by the listener and by onStart.
    val isLargeTopAppBarsEnabled = remember { mutableStateOf(WFExperimentalFeature.LARGE_TOP_APP_BARS.isEnabled(context)) }

    // Held in remember so that start and stop in the lifecycle handler act on the same listener
    // instance across recompositions. A fresh object on each pass would leave the started one
    // running.
    val experimentalFeaturesListener = remember {
        mutableStateOf(object : WFExperimentalFeature.Listener() {
            override fun onFeatureToggled(feature: WFExperimentalFeature, enabled: Boolean) {
                // Toggles of other features are ignored here.
                if (feature == WFExperimentalFeature.LARGE_TOP_APP_BARS) {
                    isLargeTopAppBarsEnabled.value = enabled
                }
            }
        })
    }

    // This screen does not use the add-device flow's result.
    val addDeviceLauncher = rememberLauncherForActivityResult(
        contract = WFAddDeviceActivity.Companion.LaunchContract()
    ) {}

    // The QR scan result is handled in the remembered scope, which Compose cancels when this
    // composable leaves composition.
    val addElemntLauncher = rememberLauncherForActivityResult(
        contract = WFQrScanActivity.Companion.LaunchContract()
    ) { result: WFQrScanActivity.Companion.Result ->
        coroutineScope.launch {
            addElementLauncher(result, context)
        }
    }

    // The factory runs only when the owner has no WFDevicesTabViewModel yet, so later
    // recompositions get the same instance.
    val viewModel: WFDevicesTabViewModel = viewModel(factory = viewModelFactory {
        initializer { WFDevicesTabViewModel() }
    })

    // The listener runs from resume until stop, so a toggle made while stopped is never delivered.
    // onStart re-reads the flag to pick up such a change.
    WFViewModelLifecycleHandler(
        viewModels = listOf(viewModel),
        onStart = {
            isLargeTopAppBarsEnabled.value = WFExperimentalFeature.LARGE_TOP_APP_BARS.isEnabled(context)
        },
        onResume = {
            experimentalFeaturesListener.value.start(context)
        },
        onStop = {
            experimentalFeaturesListener.value.stop()
        }
    )

    // Only the selected tab sets the system bar colors, so a tab composed in the background does
    // not override them.
    if (isActive) {
        // With large top app bars the status bar is transparent. Otherwise it takes the same
        // elevated color as the navigation bar.
        val statusBarColor = if (WFExperimentalFeature.LARGE_TOP_APP_BARS.isEnabled(context)) {
            Color.Transparent
        } else {
            WahooTheme.colors.backgroundPaperElevation4
        }
        
        WFFullScreenSystemBarsHandler(color = statusBarColor,
            navigationBarColor = WahooTheme.colors.backgroundPaperElevation4
        )
    }

    // With large bars, nestedScroll lets scrollBehavior collapse the medium bar as the list
    // scrolls; exitUntilCollapsed expands it again only when the content is back at the top. With
    // small bars, statusBarsPadding keeps the whole scaffold below the status bar instead.
    Scaffold(
        modifier = modifier.then(
            if (isLargeTopAppBarsEnabled.value) {
                Modifier.nestedScroll(scrollBehavior.nestedScrollConnection)
            } else {
                Modifier.statusBarsPadding()
            }
        ),
        scaffoldState = state,
        topBar = {
            TopAppBar(model = viewModel, behavior = scrollBehavior, onPairNew = { isShowingModal.value = true }, isLargeTopAppBarsEnabled = isLargeTopAppBarsEnabled.value)
        },
        backgroundColor = WahooTheme.colors.backgroundDefault,
        content = { padding ->
            Content(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding),
                model = viewModel,
                controller = navController,
                onPairNew = { isShowingModal.value = true }
            )
        }
    )

    // The sheet state is remembered inside this branch, so it is dropped when the sheet closes and
    // a new one is created each time it opens.
    if (isShowingModal.value) {
        val modalSheetState = rememberWFModalBottomSheetDialogState()

        // Both onDismissRequest and the content's onClose clear the flag, which removes the sheet
        // from composition.
        WFModalBottomSheetDialog(
            sheetState = modalSheetState,
            onDismissRequest = { isShowingModal.value = false }
        ) {
            WFAddDeviceModalBottomSheetContent(
                sheetState = modalSheetState,
                onClose = { isShowingModal.value = false },
                addDeviceLauncher = addDeviceLauncher,
                addElemntLauncher = addElemntLauncher
            )
        }
    }
}

/**
 * Chooses between the collapsing medium bar and the centered bar according to the flag. Both carry
 * the same Pair new action with the same visibility rule.
 */
@Composable
private fun TopAppBar(
    modifier: Modifier = Modifier,
    model: WFDevicesTabViewModel,
    behavior: TopAppBarScrollBehavior,
    isLargeTopAppBarsEnabled: Boolean,
    onPairNew: () -> Unit
) {
    // The lists are collected here as well as in the body, so the action's visibility follows the
    // same data the body uses.
    val elemnts = model.pairedDevices.elemnts.collectAsState()
    val devices = model.pairedDevices.devices.collectAsState()
    val sensors = model.pairedDevices.sensors.collectAsState()

    if (isLargeTopAppBarsEnabled) {
        WFMediumTopAppBar(
            title = stringResource(R.string.My_devices),
            scrollBehavior = behavior
        ) {
            // The action shows when any list has an entry. For example, no ELEMNTs, one device and
            // no sensors makes it visible. With all three lists empty it hides, and
            // NoDevicesPairedContent offers the button instead when Bluetooth is on.
            WFAnimatedVisibility(
                visible = elemnts.value.isNotEmpty() || devices.value.isNotEmpty() || sensors.value.isNotEmpty(),
                modifier = modifier,
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                // The returned action content is invoked with this visibility scope as its
                // receiver.
                MediumTopAppBarPairNewAction(onPairNew)(this)
            }
        }
    } else {
        // Unlike the medium bar, this bar takes no scroll behavior, only a fixed elevation from
        // the theme.
        WFCenterAlignedTopAppBar(
            title = stringResource(id = R.string.My_devices),
            elevation = WahooTheme.dimens.appBarElevationOnScroll
        ) {
            WFAnimatedVisibility(
                visible = elemnts.value.isNotEmpty() || devices.value.isNotEmpty() || sensors.value.isNotEmpty(),
                modifier = modifier,
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                CenterAlignedTopAppBarPairNewAction(onPairNew)(this)
            }
        }
    }
}

/**
 * Picks one of four bodies: no devices with Bluetooth off, no devices with Bluetooth on, or the
 * list with or without pull-to-refresh.
 */
@Composable
private fun Content(
    modifier: Modifier = Modifier,
    model: WFDevicesTabViewModel,
    controller: NavHostController,
    onPairNew: () -> Unit,
) {
    val isBluetoothEnabled = model.isBluetoothEnabled.collectAsState()
    val elemnts = model.pairedDevices.elemnts.collectAsState()
    val devices = model.pairedDevices.devices.collectAsState()
    val sensors = model.pairedDevices.sensors.collectAsState()
    val isPullToRefreshEnabled = model.isPullToRefreshEnabled.collectAsState()

    // The outer fade is keyed on all three lists being empty. Adding the first device, or
    // forgetting the last one, switches between the empty state and the list.
    Crossfade(
        targetState = elemnts.value.isEmpty() && devices.value.isEmpty() && sensors.value.isEmpty(),
        modifier = modifier.fillMaxSize(),
        label = "WFDevicesTabView.Content"
    ) { noDevices ->
        if (noDevices) {
            // Reached only when nothing is paired. When devices exist, Bluetooth being off shows
            // as a banner inside ItemsContent instead.
            Crossfade(targetState = isBluetoothEnabled.value, label = "WFDevicesTabView.NoSensors") { bluetoothEnabled ->
                if (!bluetoothEnabled) {
                    NoBluetoothContent()
                } else {
                    NoDevicesPairedContent(onPairNew = onPairNew)
                }
            }
        } else {
            // Both branches render the same ItemsContent. The flag only decides whether it is
            // wrapped in a pull-to-refresh container.
            if (isPullToRefreshEnabled.value) {
                PtrItemsContent(
                    model = model,
                    controller = controller,
                    elemnts = elemnts.value,
                    devices = devices.value,
                    sensors = sensors.value
                )
            } else {
                ItemsContent(
                    model = model,
                    controller = controller,
                    elemnts = elemnts.value,
                    devices = devices.value,
                    sensors = sensors.value
                )
            }
        }
    }
}

/**
 * Bluetooth warning, used both as the full empty-state screen and as the banner at the top of the
 * list.
 */
@Composable
internal fun NoBluetoothContent(
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // This spacer and the last one have equal weight, so they split any spare height evenly
        // and keep the block vertically centered.
        Spacer(modifier = Modifier.weight(1f))

        Image(
            painter = painterResource(id = R.drawable.ic_warning_outline),
            contentDescription = stringResource(R.string.Please_turn_on_bluetooth_no_period),
            modifier = Modifier.size(WahooTheme.dimens.iconSize),
            colorFilter = ColorFilter.tint(WahooTheme.colors.warningMain)
        )

        Spacer(modifier = Modifier.size(2.dp))

        WFText(
            text = stringResource(R.string.Please_turn_on_bluetooth_no_period),
            fontSize = WahooTheme.font.size.fontSizeLg,
            fontWeight = WahooTheme.font.weight.fontWeightsMedium
        )

        WFText(
            text = stringResource(R.string.Turn_on_Bluetooth_to_allow_sensors_to_be_connected),
            color = WahooTheme.colors.textSecondary,
            textAlign = TextAlign.Center,
            fontSize = WahooTheme.font.size.fontSizeSm
        )

        Spacer(modifier = Modifier.weight(1f))
    }
}

/**
 * Empty state shown when Bluetooth is on but nothing is paired. Its button calls the same
 * onPairNew as the top bar action.
 */
@Composable
internal fun NoDevicesPairedContent(
    modifier: Modifier = Modifier,
    onPairNew: () -> Unit
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(modifier = Modifier.weight(1f))

        WFText(
            text = stringResource(R.string.No_devices),
            fontSize = WahooTheme.font.size.fontSizeLg,
            fontWeight = WahooTheme.font.weight.fontWeightsMedium
        )

        WFText(
            text = stringResource(R.string.Looks_like_you_dont_have_any_devices_paired_yet),
            color = WahooTheme.colors.textSecondary,
            textAlign = TextAlign.Center,
            fontSize = WahooTheme.font.size.fontSizeSm
        )

        // RoundedCornerShape(50) means a 50 percent corner radius, which gives a fully rounded
        // pill-shaped button.
        WFButton(
            onClick = onPairNew,
            modifier = Modifier.padding(top = WahooTheme.dimens.listItemSpacing),
            style = WFButtonStyle.PRIMARY,
            shape = RoundedCornerShape(50),
            contentPadding = PaddingValues(
                WahooTheme.dimens.listItemSpacing, WFButtonContentPaddingTop,
                WahooTheme.dimens.listItemSpacing, WFButtonContentPaddingBottom
            ),
            content = {
                WFText(text = stringResource(id = R.string.Pair_new))
            }
        )

        Spacer(modifier = Modifier.weight(1f))
    }
}

/**
 * Wraps ItemsContent in a pull-to-refresh container whose spinner follows the view model's
 * refreshing flag, not local state.
 */
@Composable
private fun PtrItemsContent(
    modifier: Modifier = Modifier,
    model: WFDevicesTabViewModel,
    controller: NavHostController,
    elemnts: List<WFSensorViewModel>,
    devices: List<WFSensorViewModel>,
    sensors: List<WFSensorViewModel>
) {
    val coroutineScope = rememberCoroutineScope()
    val pullToRefreshState: PullToRefreshState = rememberPullToRefreshState()
    val isRefreshing = model.isPullToRefreshing.collectAsState()

    // onRefresh starts model.onPullToRefresh in a coroutine. The indicator keeps spinning while
    // isPullToRefreshing is true, so the model decides when refreshing ends.
    PullToRefreshBox(
        isRefreshing = isRefreshing.value,
        onRefresh = { coroutineScope.launch { model.onPullToRefresh() } },
        modifier = modifier.fillMaxSize(),
        state = pullToRefreshState,
        indicator = {
            PullToRefreshDefaults.Indicator(
                state = pullToRefreshState,
                isRefreshing = isRefreshing.value,
                modifier = Modifier.align(Alignment.TopCenter),
                containerColor = WahooTheme.colors.backgroundPaperElevation4,
                color = WahooTheme.colors.primaryMain
            )
        }
    ) {
        // The scrolling Column inside ItemsContent dispatches the nested scroll events this
        // container reacts to.
        ItemsContent(
            model = model,
            controller = controller,
            elemnts = elemnts,
            devices = devices,
            sensors = sensors
        )
    }
}

/**
 * Lays out up to three sections in one scrolling Column, in a fixed order: ELEMNT, then devices,
 * then sensors. Each section has a header that shows only when its list is non-empty. All rows are
 * composed at once because this is a plain Column, not a lazy list.
 */
@Composable
private fun ItemsContent(
    modifier: Modifier = Modifier,
    model: WFDevicesTabViewModel,
    controller: NavHostController,
    elemnts: List<WFSensorViewModel>,
    devices: List<WFSensorViewModel>,
    sensors: List<WFSensorViewModel>
) {
    // Used to start the quick-start activity from ELEMNT rows.
    val activity = LocalActivity.current
    val isBluetoothEnabled = model.isBluetoothEnabled.collectAsState()

    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // When devices are paired and Bluetooth is off, the warning appears above the list rather
        // than replacing it.
        WFAnimatedVisibility(visible = !isBluetoothEnabled.value) {
            NoBluetoothContent()
        }

        WFAnimatedVisibility(
            visible = elemnts.isNotEmpty(),
            modifier = Modifier
                .applyHorizontalPadding(
                    viewWidth = WahooTheme.deviceSettings.screenWidthDp
                )
        ) {
            WFHeader(
                text = stringResource(R.string.ELEMNT)
            )
        }

        // Each row after the first gets listItemSpacing on top. For example, three ELEMNTs get 0,
        // spacing and spacing, so the first row sits directly under its header.
        elemnts.forEachIndexed { index, elemnt ->
            val padding = if (index > 0) {
                WahooTheme.dimens.listItemSpacing
            } else {
                0.dp
            }

            DeviceView(
                modifier = Modifier
                    .padding(top = padding)
                    .applyHorizontalPadding(
                    viewWidth = WahooTheme.deviceSettings.screenWidthDp
                    ),
                model = elemnt,
                controller = controller,
                onClick = {
                    if (!elemnt.sensor.isGen3BikeComputerFirstRunComplete()) {
                        // An ELEMNT that has not finished its first run opens the quick-start flow
                        // by sensorId instead of the details screen.
                        WFQuickStartElemntActivity.launch(activity, elemnt.sensor.sensorId)
                    } else {
                        val appToken = elemnt.sensor.appToken ?: ""

                        // Unlike the other two sections, ElemntDetails is reached through the
                        // sensor's app token rather than its sensorId.
                        controller.navigate(
                            WFNavHostDestination.ElemntDetails,
                            WFNavHostDestinationArgs.AppTokenArg(appToken)
                        )
                    }
                }
            )
        }

        // The devices header gets the larger verticalPaddingXLg on top only when an ELEMNT section
        // sits above it. For example, one ELEMNT gives XLg, and no ELEMNTs gives verticalPadding.
        WFAnimatedVisibility(
            visible = devices.isNotEmpty(),
            modifier = Modifier
                .applyHorizontalPadding(
                    viewWidth = WahooTheme.deviceSettings.screenWidthDp
                )
        ) {
            WFHeader(
                text = stringResource(R.string.KICKR),
                paddingValues = wfHeaderPadding(
                    if (elemnts.isNotEmpty()) {
                        WahooTheme.dimens.verticalPaddingXLg
                    } else {
                        WahooTheme.dimens.verticalPadding
                    }
                )
            )
        }

        // Same spacing rule as the ELEMNT rows: no top padding on the first row, listItemSpacing
        // on each later row.
        devices.forEachIndexed { index, device ->
            val padding = if (index > 0) {
                WahooTheme.dimens.listItemSpacing
            } else {
                0.dp
            }

            DeviceView(
                modifier = Modifier
                    .padding(top = padding)
                    .applyHorizontalPadding(
                    viewWidth = WahooTheme.deviceSettings.screenWidthDp
                    ),
                model = device,
                controller = controller,
                onClick = {
                    controller.navigate(
                        WFNavHostDestination.DeviceDetails,
                        WFNavHostDestinationArgs.SensorIdArg(device.sensorId)
                    )
                }
            )
        }

        // The sensors header gets the small padding only when it is the first section, meaning
        // both the ELEMNT and device lists are empty. Any section above it switches the header to
        // verticalPaddingXLg.
        WFAnimatedVisibility(
            visible = sensors.isNotEmpty(),
            modifier = Modifier
                .applyHorizontalPadding(
                    viewWidth = WahooTheme.deviceSettings.screenWidthDp
                )
        ) {
            WFHeader(
                text = stringResource(R.string.Sensors),
                paddingValues = wfHeaderPadding(
                    if (elemnts.isEmpty() && devices.isEmpty()) {
                        WahooTheme.dimens.verticalPadding
                    } else {
                        WahooTheme.dimens.verticalPaddingXLg
                    }
                )
            )
        }

        sensors.forEachIndexed { index, sensor ->
            val padding = if (index > 0) {
                WahooTheme.dimens.listItemSpacing
            } else {
                0.dp
            }

            DeviceView(
                modifier = Modifier
                    .padding(top = padding)
                    .applyHorizontalPadding(
                    viewWidth = WahooTheme.deviceSettings.screenWidthDp
                    ),
                model = sensor,
                controller = controller,
                onClick = {
                    controller.navigate(
                        WFNavHostDestination.DeviceDetails,
                        WFNavHostDestinationArgs.SensorIdArg(sensor.sensorId)
                    )
                }
            )
        }

        // Bottom margin after the last row of whichever section ends the list.
        Spacer(modifier = Modifier.size(WahooTheme.dimens.verticalPadding))
    }
}

/**
 * One list row with its own forget dialog. The caller supplies the click action, while
 * remote-sensor taps and unpairing are handled here.
 */
@Composable
private fun DeviceView(
    modifier: Modifier = Modifier,
    model: WFSensorViewModel,
    controller: NavHostController,
    onClick: () -> Unit
) {
    // Per-row dialog flag, remembered at this row's position in the Column.
    val isShowingDeleteAlert = remember { mutableStateOf(false) }

    // The test tag is the sensor's name, so rows whose sensors share a name also share a tag.
    WFDeviceView(
        modifier = modifier.testTag(model.sensor.name),
        viewModel = model,
        onClick = { onClick.invoke() },
        // Swiping the item away asks to forget it.
        onSwipeToDismiss = { isShowingDeleteAlert.value = true },
        onRemoteSensorClick = { remoteSensor: StdRemoteSensor ->
            when (remoteSensor.productType) {
                // Only KICKR CLIMB remote sensors lead anywhere. The route gets this row's own
                // sensorId, not an id taken from the remote sensor. All other product types are
                // ignored.
                ProductType.WAHOO_KICKR_CLIMB ->
                    controller.navigate(
                        WFNavHostDestination.ClimbInfo,
                        WFNavHostDestinationArgs.SensorIdArg(model.sensorId)
                    )
                else -> {}
            }
        }
    )

    // The swipe only raises this flag, so nothing is unpaired until Forget is confirmed.
    // Confirming hides the dialog and then calls unpairSensor; dismissing or cancelling only hides
    // it.
    if (isShowingDeleteAlert.value) {
        WFAlertDialog(
            title = if (WFSensorQueryUtils.isDevice(model.sensor)) {
                stringResource(R.string.Forget_device_question)
            } else {
                stringResource(R.string.Forget_sensor_question)
            },
            onConfirm = {
                isShowingDeleteAlert.value = false
                model.unpairSensor()
            },
            confirmText = stringResource(R.string.Forget),
            confirmTextColor = WahooTheme.colors.errorMain,
            onDismiss = { isShowingDeleteAlert.value = false },
            onCancel = { isShowingDeleteAlert.value = false },
            cancelText = stringResource(R.string.Cancel)
        )
    }
}
