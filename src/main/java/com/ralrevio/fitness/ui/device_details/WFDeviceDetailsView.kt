/*
 * Builds the device details screen for one sensor and keeps that sensor and device discovery
 * active for as long as the screen stays in composition. The main overload creates view models
 * keyed by sensor name and one shared WFDeviceDetailsViewState. That state carries the scroll
 * state, the scaffold state, the title geometry and a screenshot, and it is passed to the top bar,
 * to every section and to the overlay. The sections sit in a single scrolling column, and the top
 * bar fades its title in by comparing its measured height with the title's position. While the
 * sensor view model reports a preferred-connection change and a screenshot exists, a blurred
 * overlay with a loading indicator is shown as well.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.blur
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.ralrevio.compose.extensions.applyHorizontalPadding
import com.ralrevio.compose.extensions.applyNavigationBarPaddingIfHasSoftKeys
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.DefaultBackButton
import com.ralrevio.compose.ui.WFAnimatedVisibility
import com.ralrevio.compose.ui.WFCenterAlignedTopAppBar
import com.ralrevio.compose.ui.WFScrollableTopAppBar
import com.ralrevio.compose.ui.WFLoadingIndicator
import com.ralrevio.compose.ui.WFSnackBarHost
import com.ralrevio.compose.ui.WFText
import com.ralrevio.compose.ui.WFTopAppBarDefaults
import com.ralrevio.compose.util.WFFullScreenSystemBarsHandler
import com.ralrevio.compose.util.WFViewModelLifecycleHandler
import com.ralrevio.fitness.R
import com.ralrevio.fitness.ui.state.WFDeviceDetailsViewState
import com.ralrevio.fitness.ui.state.rememberWFDeviceDetailsViewState
import com.ralrevio.fitness.viewmodel.WFKickrBikeProfilesViewModel
import com.ralrevio.fitness.viewmodel.WFNetworkReachabilityViewModel
import com.ralrevio.fitness.viewmodel.WFPermissionsViewModel
import com.ralrevio.fitness.viewmodel.WFSensorViewModel
import com.ralrevio.support.database.StdCfgSensor
import com.ralrevio.support.stdprocessors.StdKickrAdvancedProcessor
import com.ralrevio.support.stdsensors.StdDiscoveryManager
import com.ralrevio.support.stdsensors.StdDiscoveryWakeLock
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorManager

/**
 * Used as the owner tag for the sensor request and release, as the wake lock's toString, and as
 * the prefix of the view-model keys.
 */
private const val TAG = "WFDeviceDetailsMainView"

/**
 * Looks up the sensor by id and delegates to the StdSensor overload; when getSensor returns null,
 * nothing is composed.
 */
@Composable
fun WFDeviceDetailsView(
    modifier: Modifier = Modifier,
    navController: NavHostController,
    sensorId: Int,
    isModal: Boolean,
    isActive: Boolean,
    isTabBarVisible: Boolean,
    onNavigateUp: () -> Unit,
) {
    StdSensorManager.get().getSensor(sensorId)?.let { sensor ->
        WFDeviceDetailsView(
            modifier = modifier,
            navController = navController,
            sensor = sensor,
            isModal = isModal,
            isActive = isActive,
            isTabBarVisible = isTabBarVisible,
            onNavigateUp = onNavigateUp,
        )
    }
}

/**
 * Screen entry for a resolved sensor; isActive controls system bar handling and isTabBarVisible
 * controls the bottom padding.
 */
@Composable
fun WFDeviceDetailsView(
    modifier: Modifier = Modifier,
    navController: NavHostController,
    sensor: StdSensor,
    isModal: Boolean,
    isActive: Boolean,
    isTabBarVisible: Boolean,
    onNavigateUp: () -> Unit,
) {
    // Instantiation
    val context = LocalContext.current
    // One state object is shared by the top bar, every section and the connection overlay, so
    // scroll position and title geometry stay consistent between them.
    val state = rememberWFDeviceDetailsViewState()
    // The key joins TAG and the sensor name, giving each sensor its own instance in the store, for
    // example "WFDeviceDetailsMainView-KICKR"; two sensors with the same name would get the same
    // key.
    val sensorComposeViewModel = viewModel<WFSensorViewModel>(key = "${TAG}-${sensor.name}") {
        WFSensorViewModel(sensor)
    }
    // Created without a key, so one permissions view model is shared by every device details
    // screen within the same store owner.
    val wfPermissionsViewModel = viewModel<WFPermissionsViewModel>() { WFPermissionsViewModel(context) }

    // Uses a separate key with "BikeProf" in it, so that it never collides with the sensor view
    // model's key for the same sensor.
    val bikeProfilesViewModel = viewModel<WFKickrBikeProfilesViewModel>(key = "${TAG}-BikeProf-${sensor.name}") { WFKickrBikeProfilesViewModel(sensor) }
    // The factory runs only when no stored instance exists, and the instance outlives a recreated
    // activity. The reachability callback is therefore set again in every composition, with this
    // composition's context and state.
    val networkReachabilityViewModel = viewModel<WFNetworkReachabilityViewModel> {
        // The initial callback built here is replaced again on every composition by the assignment
        // that follows.
        WFNetworkReachabilityViewModel(context, onNetworkReachabilityChanged = NetworkReachabilityChanged(context, state.scaffoldState))
    }
    networkReachabilityViewModel.onNetworkReachabilityChanged = NetworkReachabilityChanged(context, state.scaffoldState)

    ////////////////////////////////////////////////////////////////////////////////////////////

    //
    // Keep discovery running while this screen is shown.
    //
    DisposableEffect(Unit) {
        // Paired with sensor.release(TAG) in onDispose, and both calls must use the same tag.
        sensor.request(TAG)

        // The wake lock is created once inside the effect, so the same instance is passed to both
        // startDiscovery and stopDiscovery.
        val wakeLock =
            object : StdDiscoveryWakeLock {
                override fun toString(): String {
                    return TAG
                }

                override fun getMaxAgeMs(): Long? {
                    return null
                }
            }

        StdDiscoveryManager.get().startDiscovery(wakeLock)

        // The climb check is evaluated separately here and again in onDispose, so the override
        // stops only if the check still holds at disposal.
        if (StdCfgSensor.hasClimb(null, sensor.sensorId)) {
            StdKickrAdvancedProcessor.startPassiveModeOverride() // Start Passive Mode Override for Kickr Climb
        }

        // Undoes the setup: it stops discovery with the same wake lock, releases the sensor
        // request and, for climb configurations, ends the passive mode override.
        onDispose {
            StdDiscoveryManager.get().stopDiscovery(wakeLock)
            sensor.release(TAG)

            if (StdCfgSensor.hasClimb(null, sensor.sensorId)) {
                StdKickrAdvancedProcessor.stopPassiveModeOverride() // Stop Passive Mode Override for Kickr Climb
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////

    // Setup ViewModel Lifecycle Handling
    val models =
        listOf(sensorComposeViewModel, wfPermissionsViewModel, bikeProfilesViewModel, networkReachabilityViewModel)
    // Receives all four view models created above, including the permissions and reachability
    // models that are not keyed by sensor.
    WFViewModelLifecycleHandler(viewModels = models)

    // Skipped when the screen is inactive, so only the active screen applies the transparent
    // status bar and the background-coloured navigation bar.
    if (isActive) {
        // Full screen system bars while this screen is active
        WFFullScreenSystemBarsHandler(
            color = Color.Transparent,
            navigationBarColor = WahooTheme.colors.backgroundDefault,
        )
    }

    ////////////////////////////////////////////////////////////////////////////////////////////

    Scaffold(
        modifier = modifier
            .applyNavigationBarPaddingIfHasSoftKeys()
            .fillMaxSize(),
        scaffoldState = state.scaffoldState,
        topBar = {
            TopAppBar(
                model = sensorComposeViewModel,
                state = state,
                onNavigateUp = onNavigateUp,
                isModal = isModal,
            )
        },
        snackbarHost = { WFSnackBarHost(hostState = it) },
        backgroundColor = WahooTheme.colors.backgroundDefault,
    ) { scaffoldPadding ->

        ////////////////////////////////////////////////////////////////////////////////////////////

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(scaffoldPadding)
                .imePadding()
                .verticalScroll(state.scrollState),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {

            ////////////////////////////////////////////////////////////////////////////////////////////

            WFDeviceDetailsHealthCheckView(
                modifier = Modifier
                    .fillMaxWidth()
                    .applyHorizontalPadding(WahooTheme.deviceSettings.screenWidthDp),
                viewModel = sensorComposeViewModel,
                permissionsViewModel = wfPermissionsViewModel,
                state = state,
                navController = navController,
            )

            // Sections are placed in a fixed order under the health check: header, name, remote
            // devices, configuration, then the bottom actions; only some of them get extra top
            // padding.
            WFDeviceDetailsHeaderView(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = WahooTheme.dimens.verticalPadding)
                    .applyHorizontalPadding(WahooTheme.deviceSettings.screenWidthDp),
                viewModel = sensorComposeViewModel,
                state = state,
                navController = navController,
            )

            WFDeviceDetailsDeviceNameView(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = WahooTheme.dimens.verticalPaddingXLg)
                    .applyHorizontalPadding(WahooTheme.deviceSettings.screenWidthDp),
                viewModel = sensorComposeViewModel,
                state = state,
                navController = navController,
            )

            WFDeviceDetailsRemoteDevicesView(
                modifier = Modifier
                    .fillMaxWidth()
                    .applyHorizontalPadding(WahooTheme.deviceSettings.screenWidthDp),
                viewModel = sensorComposeViewModel,
                state = state,
                navController = navController,
            )

            // The only section that receives the bike profiles view model.
            WFDeviceDetailsConfigureView(
                modifier = Modifier
                    .fillMaxWidth()
                    .applyHorizontalPadding(WahooTheme.deviceSettings.screenWidthDp),
                viewModel = sensorComposeViewModel,
                bikeProfilesViewModel = bikeProfilesViewModel,
                state = state,
                navController = navController,
            )

            WFDeviceDetailsBottomActionsView(
                modifier = Modifier
                    .fillMaxWidth()
                    .applyHorizontalPadding(WahooTheme.deviceSettings.screenWidthDp)
                    .padding(
                        // Leave room for the navigation bar unless the tab bar is visible
                        bottom =
                            (if (isTabBarVisible) {
                                0.dp
                            } else {
                                // For example, with a 48dp navigation bar and 16dp
                                // verticalPadding, the bottom padding is 64dp without the tab bar
                                // and 16dp with it.
                                WahooTheme.deviceSettings.navigationBarsHeightDp
                            } + WahooTheme.dimens.verticalPadding),
                    ),
                viewModel = sensorComposeViewModel,
                onNavigateUp = onNavigateUp,
            )
        }
    }

    // Emitted after the Scaffold as its sibling; it fills the screen only while a connection
    // change is reported and a screenshot exists.
    ConnectionStateChangeLoadingContent(
        model = sensorComposeViewModel,
        state = state,
        isModal = isModal,
        onNavigateUp = onNavigateUp,
    )
}

// region / Top App Bar

@Composable
internal fun TopAppBar(
    modifier: Modifier = Modifier,
    model: WFSensorViewModel,
    state: WFDeviceDetailsViewState,
    shouldShowTitleOverride: Boolean = false,
    isModal: Boolean,
    onNavigateUp: () -> Unit,
) {

    // displayName is nullable; the override branch forces it with !!, so that branch needs a
    // non-null name when it composes.
    val displayName by model.info.displayName.collectAsState()

    // The true branch is used by the connection overlay: a centred bar whose title is always fully
    // visible and which takes its elevation from scrolling; the false branch fades the title with
    // scrolling.
    when (shouldShowTitleOverride) {
        true -> {
            WFCenterAlignedTopAppBar(
                modifier = modifier,
                title = displayName!!,
                homeAsUpEnabled = true,
                navigationIcon = {
                    when (isModal) {
                        true -> Image(
                            painterResource(id = R.drawable.ic_close),
                            contentDescription = "close",
                            colorFilter = ColorFilter.tint(it),
                            modifier = Modifier.size(WahooTheme.dimens.iconSize),
                        )

                        false -> DefaultBackButton(it)
                    }
                },
                onNavigationIconClicked = onNavigateUp,
                scrollState = state.scrollState,
                scrollElevation = WahooTheme.dimens.appBarElevationOnScroll,
            )
        }

        false -> {
            // Holds the bar's measured height in pixels; it is 0 until the first layout, which
            // clamps the alpha to 0.
            var appBarHeightPx by remember { mutableIntStateOf(0) }

            // Map the scroll position based on the appbar height and title position to determine title alpha
            val titleAlpha by remember {
                // alpha = (barHeight - titlePositionY) / titleHeight, clamped to [0, 1]; with a
                // 150px bar and a 40px title, a title at 170 gives -0.5 and so 0 (hidden below the
                // bar), 130 gives 0.5, and 100 gives 1.25 and so 1.
                derivedStateOf {
                    val value = (appBarHeightPx - state.titlePositionY) / state.titleHeight
                    value.coerceIn(0f, 1f)
                }
            }

            // Updates the height on every layout pass, which lets the derived alpha follow any
            // change in the bar's size.
            val modifiedModifier = modifier.onGloballyPositioned { layoutCoordinates ->
                appBarHeightPx = layoutCoordinates.size.height
            }

            WFScrollableTopAppBar(
                modifier = modifiedModifier,
                colors = WFTopAppBarDefaults.topAppBarColors(
                    containerColor = WahooTheme.colors.backgroundDefault,
                    scrolledContainerColor = WahooTheme.colors.backgroundPaperElevation4,
                ),
                homeAsUpEnabled = true,
                scrollState = state.scrollState,
                titleContent = {
                    WFText(
                        text = displayName,
                        color = WahooTheme.colors.textPrimary,
                        modifier = Modifier.alpha(alpha = titleAlpha),
                        fontFamily = WahooTheme.font.defaultFontFamily,
                        fontSize = WFTopAppBarDefaults.titleSize,
                        fontWeight = WFTopAppBarDefaults.titleFontWeight,
                        letterSpacing = WahooTheme.font.appBarLetterSpacing,
                    )
                },
                navigationIcon = {
                    when (isModal) {
                        // In a modal the navigation icon is a close image tinted with the colour
                        // the bar supplies; otherwise it is the default back button.
                        true -> Image(
                            painterResource(id = R.drawable.ic_close),
                            contentDescription = "close",
                            colorFilter = ColorFilter.tint(it),
                            modifier = Modifier.size(WahooTheme.dimens.iconSize),
                        )

                        false -> DefaultBackButton(it)
                    }
                },
                onNavigationIconClicked = onNavigateUp,
            )
        }
    }
}

// endregion / Top App Bar

// region / Content that is loaded when a SENSOR connection state change occurs

@Composable
private fun ConnectionStateChangeLoadingContent(modifier: Modifier = Modifier, model: WFSensorViewModel, state: WFDeviceDetailsViewState, isModal: Boolean, onNavigateUp: () -> Unit) {
    // Read here once so the visibility check and the image below use the same collected value.
    val deviceDetailsScreenshot = state.deviceDetailsScreenshot.collectAsState()
    // Both conditions must hold; the fade-in takes 200ms and the fade-out 400ms, so the overlay
    // lingers briefly after the connection settles.
    WFAnimatedVisibility(
        visible = model.info.didChangePreferredSensorConnection.collectAsState().value && deviceDetailsScreenshot.value != null,
        modifier = modifier,
        enter = fadeIn(tween(200)),
        exit = fadeOut(tween(400)),
        content = {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopStart,
            ) {

                // apply makes the screenshot bitmap the receiver, so asImageBitmap converts that
                // bitmap, blurred by 15dp on both axes, to form the backdrop.
                deviceDetailsScreenshot.value?.apply {
                    Image(
                        bitmap = asImageBitmap(),
                        contentDescription = stringResource(id = R.string.Connecting),
                        modifier = Modifier
                            .fillMaxSize()
                            .blur(15.dp, 15.dp)
                    )
                }

                // Background alpha of 0.6 lets the blurred screenshot show through; unlike the
                // main Scaffold it applies statusBarsPadding itself.
                Scaffold(
                    modifier = Modifier
                        .statusBarsPadding()
                        .applyNavigationBarPaddingIfHasSoftKeys()
                        .fillMaxSize(),
                    topBar = {
                        TopAppBar(model = model, state = state, shouldShowTitleOverride = true, isModal = isModal, onNavigateUp = onNavigateUp)
                    },
                    backgroundColor = WahooTheme.colors.backgroundDefault.copy(alpha = 0.6f)
                ) { ScaffoldTopBarContent(modifier = Modifier.padding(it), model = model) }
            }
        }
    )
}

// Overlay body while the preferred sensor reconnects: the sensor's name over a loading indicator.
@Composable
private fun ScaffoldTopBarContent(modifier: Modifier = Modifier, model: WFSensorViewModel) {
    val displayName by model.info.displayName.collectAsState()
    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        WFLoadingIndicator()
        // Falls back to the generic connecting text when the sensor has no display name, instead
        // of formatting a null name into the string.
        WFText(
            modifier = Modifier.padding(top = WahooTheme.dimens.verticalPadding),
            text = displayName?.let { stringResource(R.string.Connecting_to_sensor_android, it) } ?: stringResource(R.string.Connecting_elipsis),
        )
    }
}

//endregion / Content that is loaded when connection state change occurs
