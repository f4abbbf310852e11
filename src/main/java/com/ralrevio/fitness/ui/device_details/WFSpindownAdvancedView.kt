/*
 * Runs an advanced spindown on a sensor as a full-screen Compose view and tracks its progress. The
 * public overloads narrow a sensor id to a sensor and then to a back callback, ending in the full
 * composable. That composable builds the view model and holds the sensor for as long as it stays
 * composed, then lays out a Scaffold with a top bar and the main content. Both the top bar's
 * navigation icon and the system back press open a confirmation dialog, whose confirm aborts the
 * spindown before calling onBackPressed. The progress and bottom-action sections each collect the
 * model's flows and choose what to show from the run state, the failure error and the two brake
 * results.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.RippleConfiguration
import androidx.compose.material.LocalRippleConfiguration
import androidx.compose.material.Scaffold
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.ralrevio.compose.extensions.applyHorizontalPadding
import com.ralrevio.compose.extensions.applyNavigationBarPaddingIfHasSoftKeys
import com.ralrevio.compose.theme.WFComposeTheme
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.DefaultBackButton
import com.ralrevio.compose.ui.InfoButton
import com.ralrevio.compose.ui.WFAlertDialog
import com.ralrevio.compose.ui.WFAnimatedVisibility
import com.ralrevio.compose.ui.WFBottomSheetTitleContent
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFCard
import com.ralrevio.compose.ui.WFCenterAlignedTopAppBar
import com.ralrevio.compose.ui.WFModalBottomSheetDialog
import com.ralrevio.compose.ui.WFRoundedBorderedBottomSheetContent
import com.ralrevio.compose.ui.WFSnackBarHost
import com.ralrevio.compose.ui.WFText
import com.ralrevio.compose.ui.WFTopAppBarDefaults
import com.ralrevio.compose.ui.rememberWFModalBottomSheetDialogState
import com.ralrevio.compose.ui.rememberWFRoundedBorderedBottomSheetContentState
import com.ralrevio.compose.util.WFFullScreenSystemBarsHandler
import com.ralrevio.compose.util.WFKeepScreenOn
import com.ralrevio.compose.util.WFViewModelLifecycleHandler
import com.ralrevio.connector.capabilities.SpinDownAdvanced
import com.ralrevio.fitness.R
import com.ralrevio.fitness.viewmodel.WFNetworkReachabilityViewModel
import com.ralrevio.fitness.viewmodel.WFSpindownAdvancedViewModel
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorManager
import kotlinx.coroutines.launch

/**
 * Passed to both sensor.request and sensor.release below, so the two calls carry the same string.
 */
private const val TAG = "WFSpindownAdvancedView"

//--------------------------------------------------------------------------------------------------
// Main View
//--------------------------------------------------------------------------------------------------

@Composable
fun WFSpindownAdvancedView(
    modifier: Modifier = Modifier,
    navController: NavHostController,
    isActive: Boolean,
    isTabBarVisible: Boolean,
    sensorId: Int
) {
    // When no sensor matches the id, nothing is composed and the screen stays blank instead of
    // failing.
    val sensor = StdSensorManager.get().getSensor(sensorId)
    if (sensor != null)
        WFSpindownAdvancedView(modifier, navController, isActive, isTabBarVisible, sensor)
}

/**
 * Adapts navigation to a callback: back and exit both end in navController.navigateUp, and the
 * screen is never modal.
 */
@Composable
fun WFSpindownAdvancedView(
    modifier: Modifier = Modifier,
    navController: NavHostController,
    isActive: Boolean,
    isTabBarVisible: Boolean,
    sensor: StdSensor
) {
    // isModal is false here, so the top bar shows DefaultBackButton rather than the close icon.
    WFSpindownAdvancedView(modifier, isActive, isTabBarVisible, false, sensor) {
        navController.navigateUp()
    }
}

/**
 * Full variant used by the two overloads above; isModal only chooses between the close icon and
 * the back arrow, and onBackPressed is the single way this screen leaves.
 */
@Composable
fun WFSpindownAdvancedView(
    modifier: Modifier = Modifier,
    isActive: Boolean,
    isTabBarVisible: Boolean,
    isModal: Boolean,
    sensor: StdSensor,
    onBackPressed: () -> Unit,
) {
    val context = LocalContext.current
    val scaffoldState = rememberScaffoldState()

    // The key includes sensor.name, so each sensor gets its own model in the store, and a later
    // composition for the same name reuses it without running the initializer again. The lambda
    // passed to the model therefore captures the onBackPressed of the first composition only.
    val model = viewModel<WFSpindownAdvancedViewModel>(
        key = "WFSpindownAdvancedView-${sensor.name}",
        initializer = {
            WFSpindownAdvancedViewModel(context, sensor, true) { onBackPressed() }
        })

    // Unkeyed, so one instance per store; the handler given here is replaced by the assignment two
    // lines below in the same composition.
    val networkReachabilityModel = viewModel<WFNetworkReachabilityViewModel>(
        initializer = {
            WFNetworkReachabilityViewModel(context, onNetworkReachabilityChanged = NetworkReachabilityChangeHandler(context, scaffoldState))
        })
    // The model outlives a recreated activity, so its callback is set in every composition.
    networkReachabilityModel.onNetworkReachabilityChanged = NetworkReachabilityChangeHandler(context, scaffoldState)

    // Both models go to the handler in this one call.
    WFViewModelLifecycleHandler(viewModels = listOf(model, networkReachabilityModel))

    // Keyed on Unit, so request runs once when the view enters composition and release once when
    // it leaves. A different sensor passed in a later recomposition is not requested.
    DisposableEffect(Unit) {
        sensor.request(TAG)
        onDispose {
            sensor.release(TAG)
        }
    }

    // The full-screen system bar colour is applied only while the view is active.
    if (isActive) {
        WFFullScreenSystemBarsHandler(WahooTheme.colors.backgroundDefault)
    }

    WFKeepScreenOn()

    // The content's bottom padding depends on the tab bar: with it visible only verticalPadding is
    // added; without it the navigation bar height is added too, e.g. a 48dp bar and 16dp padding
    // give 64dp.
    Scaffold(modifier = modifier
        .statusBarsPadding()
        .applyNavigationBarPaddingIfHasSoftKeys()
        .fillMaxSize(),
        scaffoldState = scaffoldState,
        topBar = { TopAppBar(model = model, isModal = isModal, onBackPressed = onBackPressed) },
        snackbarHost = { WFSnackBarHost(hostState = it) },
        backgroundColor = WahooTheme.colors.backgroundDefault,
        content = { paddingValues: PaddingValues ->
            MainContent(
                Modifier
                    .fillMaxWidth()
                    .applyHorizontalPadding(WahooTheme.deviceSettings.screenWidthDp)
                    .padding(paddingValues)
                    .padding(
                        top = WahooTheme.dimens.verticalPadding,
                        bottom = (if (isTabBarVisible) 0.dp else WahooTheme.deviceSettings.navigationBarsHeightDp) + WahooTheme.dimens.verticalPadding,
                    ),
                model,
                isActive,
                onBackPressed
            )
        }
    )
}

//--------------------------------------------------------------------------------------------------
// View Builder(s)
//--------------------------------------------------------------------------------------------------

@Composable
private fun TopAppBar(
    modifier: Modifier = Modifier,
    model: WFSpindownAdvancedViewModel,
    isModal: Boolean,
    onBackPressed: () -> Unit,
) {

    // Used to run the sheet's hide animation before the info flag is cleared.
    val scope = rememberCoroutineScope()
    // Kept apart from MainContent's flag, so the icon and the system back press each open their
    // own dialog.
    val showExitAlert = remember { mutableStateOf(false) }
    val isShowingInfoModal = remember { mutableStateOf(false) }

    val title = stringResource(R.string.Perform_spindown)
    val colors = WFTopAppBarDefaults.topAppBarColors(
        WahooTheme.colors.backgroundDefault, WahooTheme.colors.backgroundDefault
    )
    // The navigation icon never navigates directly: a click only raises the exit confirmation.
    WFCenterAlignedTopAppBar(modifier,
        title,
        homeAsUpEnabled = true,
        navigationIcon = { color: Color ->
            if (isModal) {
                // Tinted with the colour the app bar passes in, the same colour DefaultBackButton
                // gets in the other branch.
                Image(
                    painterResource(R.drawable.ic_close),
                    "close",
                    Modifier.size(WahooTheme.dimens.iconSize),
                    colorFilter = ColorFilter.tint(color)
                )
            } else {
                DefaultBackButton(color)
            }
        },
        onNavigationIconClicked = { showExitAlert.value = true },
        colors = colors,
        actions = {
            CompositionLocalProvider(
                LocalRippleConfiguration provides RippleConfiguration(
                    WahooTheme.colors.primaryStatesSelected
                )
            ) {
                // Wrapped in a ripple configuration so its press feedback uses
                // primaryStatesSelected.
                InfoButton {
                    isShowingInfoModal.value = true
                }
            }
        }
    )

    if (isShowingInfoModal.value) {
        // Remembered inside the if, so a fresh sheet state is created each time the info sheet
        // opens.
        val sheetState = rememberWFModalBottomSheetDialogState()
        WFModalBottomSheetDialog(
            onDismissRequest = { isShowingInfoModal.value = false },
            sheetState = sheetState,
            content = {
                ModalBottomSheetContent {
                    // The flag is cleared only after hide completes, so the sheet animates out
                    // before it leaves composition. invokeOnCompletion also runs if the launch is
                    // cancelled, so the flag still resets then.
                    scope.launch { sheetState.hide() }.invokeOnCompletion {
                        isShowingInfoModal.value = false
                    }
                }
            }
        )
    }
    // On confirm the spindown is aborted first and only then does the screen leave; cancel and
    // dismiss just close the dialog. The confirm text uses errorMain here, unlike the back-press
    // dialog.
    if (showExitAlert.value) {
        WFAlertDialog(
            title = stringResource(R.string.dlg_spindown_confirm_exit_title),
            description = stringResource(R.string.dlg_spindown_confirm_exit_desc),
            confirmText = stringResource(R.string.Yes),
            confirmTextColor = WahooTheme.colors.errorMain,
            onConfirm = {
                model.abortSpindown()
                onBackPressed()
            },
            cancelText = stringResource(R.string.Cancel),
            onCancel = { showExitAlert.value = false },
            onDismiss = { showExitAlert.value = false }
        )
    }
}

/**
 * Stacks the progress ring above the action buttons and owns the system-back confirmation.
 */
@Composable
private fun MainContent(
    modifier: Modifier = Modifier,
    model: WFSpindownAdvancedViewModel,
    isActive: Boolean,
    onBackPressed: () -> Unit
) {
    val showExitAlert = remember { mutableStateOf(false) }
    // Back presses are intercepted only while isActive; when it is false the handler is disabled
    // and back falls through to whoever handles it next.
    BackHandler(isActive) {
        showExitAlert.value = true
    }

    Column(
        modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Weight 1 gives the progress section all height left after the bottom actions take their
        // natural size.
        ProgressContent(Modifier.weight(1F), model)
        BottomActionsContent(model = model, onBackPressed = onBackPressed)
    }

    if (showExitAlert.value) {
        // Same flow as the top bar's dialog: abort, then onBackPressed, but with the default
        // confirm colour.
        WFAlertDialog(
            title = stringResource(R.string.dlg_spindown_confirm_exit_title),
            description = stringResource(R.string.dlg_spindown_confirm_exit_desc),
            confirmText = stringResource(R.string.Yes),
            onConfirm = {
                model.abortSpindown()
                onBackPressed()
            },
            cancelText = stringResource(R.string.Cancel),
            onCancel = { showExitAlert.value = false },
            onDismiss = { showExitAlert.value = false }
        )
    }
}

@Composable
private fun ProgressContent(
    modifier: Modifier = Modifier,
    model: WFSpindownAdvancedViewModel,
) {
    // Each collected flow recomposes this section when it emits, so the ring and card follow the
    // run live.
    val state by model.state.collectAsState()
    val warmUpTimeRemaining by model.warmUpTimeRemaining.collectAsState()
    val isMetricSpeedDistance by model.isMetricSpeedDistance.collectAsState()
    val currentBikeSpeed by model.currentBikeSpeed.collectAsState()
    val failedError by model.failedError.collectAsState()
    val brakeFactor by model.brakeFactor.collectAsState()
    val brakeOffResult by model.brakeOffResult.collectAsState()
    val brakeOnResult by model.brakeOnResult.collectAsState()

    // While a run is unfinished or has failed both weights are .5; once both brake results exist
    // with no error the upper block grows to .8 and the spacer shrinks to .2, and both changes
    // animate.
    val imageWeight by animateFloatAsState(
        if (failedError != null || brakeOnResult == null || brakeOffResult == null) .5F else .8F,
        label = "",
    )
    val topSpacerWeight by animateFloatAsState(
        if (failedError != null || brakeOnResult == null || brakeOffResult == null) .5F else .2F,
        label = "",
    )

    Column(
        modifier
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Column(Modifier.weight(imageWeight), Arrangement.Top, Alignment.Start) {
            // The card shows whenever the state is not READY, on failure, or once both results
            // exist, so it stays hidden only in an idle READY state with no outcome. Its title and
            // description are empty strings.
            WFAnimatedVisibility(
                state != SpinDownAdvanced.State.READY
                        || failedError != null
                        || (brakeOnResult != null && brakeOffResult != null)
            ) {
                WFCard(
                    modifier = Modifier.fillMaxWidth(),
                    content = {
                        CardContent(
                            title = "",
                            description = ""
                        )
                    },
                )
            }
            // Fills the rest of the weighted block so the card sits at its top.
            Spacer(modifier = Modifier.weight(1F))
        }
        when (state) {
            SpinDownAdvanced.State.BRAKE_ON_SPINUP,
            SpinDownAdvanced.State.BRAKE_OFF_SPINUP,
            SpinDownAdvanced.State.BRAKE_OFF_SPINDOWN, -> {
                // The ratio always uses mph, whatever unit the label shows, and is not clamped: at
                // half the target speed the ring is half full, and above the target the ratio
                // exceeds 1.
                val ratio = currentBikeSpeed.asMph() / WFSpindownAdvancedViewModel.SPINUP_TARGET_SPEED_MPH
                ProgressContent(
                    progress = ratio.toFloat(),
                    topText = model.getSpeedString(currentBikeSpeed),
                    bottomText = stringResource(if (isMetricSpeedDistance) R.string.kph else R.string.mph)
                )
            }

            // During the brake-on spindown the ring is drawn full while the live speed is shown.
            SpinDownAdvanced.State.BRAKE_ON_SPINDOWN -> {
                ProgressContent(
                    progress = 1F,
                    topText = model.getSpeedString(currentBikeSpeed),
                    bottomText = stringResource(if (isMetricSpeedDistance) R.string.kph else R.string.mph)
                )
            }

            // No unit line here, and the text is drawn smaller, at 22sp.
            SpinDownAdvanced.State.FINALIZING -> {
                ProgressContent(
                    progress = 1F,
                    topText = stringResource(R.string.str_spindown_advanced_phase_finalizing),
                    topTextSize = 22.sp,
                )
            }

            SpinDownAdvanced.State.WARMING_UP -> {
                // Remaining over total time, so the ring starts full and empties as the warm-up
                // runs: 60 s left of a 120 s warm-up gives 0.5.
                val progress =
                    (warmUpTimeRemaining.asSeconds() / SpinDownAdvanced.WARM_UP_DURATION.asSeconds()).toFloat()
                ProgressContent(
                    progress = progress,
                    topText = warmUpTimeRemaining.format("[m]:[ss]")
                )
            }

            else -> {
                // Covers READY and every state not listed above; a failure wins over finished
                // results, and neither leaves the Ready text.
                if (failedError != null) {
                    ProgressContent(
                        progress = 0F,
                        topText = stringResource(R.string.Failed),
                        topTextSize = 25.sp
                    )

                } else if (brakeOnResult != null && brakeOffResult != null) {
                    ProgressContent(
                        progress = 1F,
                        topText = stringResource(R.string.Done),
                        topTextSize = 25.sp
                    )
                } else {
                    ProgressContent(
                        progress = 0F,
                        topText = stringResource(R.string.Ready),
                        topTextSize = 25.sp
                    )
                }
            }
        }
        // Bottom spacer whose weight is animated against imageWeight above.
        Spacer(modifier = Modifier.weight(topSpacerWeight))
    }
}

@Composable
private fun BottomActionsContent(
    modifier: Modifier = Modifier,
    model: WFSpindownAdvancedViewModel,
    onBackPressed: () -> Unit
) {
    // Collects only the flows that decide which buttons are shown.
    val state by model.state.collectAsState()
    val failedError by model.failedError.collectAsState()
    val brakeOffResult by model.brakeOffResult.collectAsState()
    val brakeOnResult by model.brakeOnResult.collectAsState()
    Column(
        modifier
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Visible only while finalizing, and its content is a zero-size spacer.
        WFAnimatedVisibility(state == SpinDownAdvanced.State.FINALIZING) {
            Spacer(Modifier.size(0.dp))
        }
        WFAnimatedVisibility(failedError != null) {
            // These errors happen before the spindown started, so the whole run is retried
            val retrySpindown = when (failedError) {
                // Every other error code maps to false, and that flag is passed on to
                // StartSpindownAction.
                SpinDownAdvanced.ErrorCode.KICKR_NOT_PROVIDING_DATA,
                SpinDownAdvanced.ErrorCode.START_WARMUP_REQUEST_FAILED,
                SpinDownAdvanced.ErrorCode.START_WARMUP_RSP_TIMEOUT,
                SpinDownAdvanced.ErrorCode.START_WARMUP_RSP_FAILED,
                SpinDownAdvanced.ErrorCode.ABORTED,
                -> true

                else -> false
            }
            // StartSpindownAction is called during composition and its result becomes the click
            // handler.
            WFButton(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(50),
                text = stringResource(R.string.Try_again),
                onClick = StartSpindownAction(model, retrySpindown)
            )
        }
        // Done leaves via onBackPressed directly, with no confirmation and no abort.
        WFAnimatedVisibility(brakeOnResult != null && brakeOffResult != null) {
            WFButton(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(50),
                text = stringResource(R.string.Done),
                onClick = {
                    onBackPressed()
                }
            )
        }
    }
}

/**
 * Title above description, both centred; an icon of 0 means none is drawn.
 */
@Composable
private fun CardContent(
    icon: Int = 0,
    iconColor: Color = WahooTheme.colors.successMain,
    title: String,
    description: String,
) {
    Column(
        Modifier
            .fillMaxWidth()
            .padding(
                WahooTheme.dimens.horizontalPadding,
                WahooTheme.dimens.verticalPadding,
                WahooTheme.dimens.horizontalPadding,
                WahooTheme.dimens.verticalPadding
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Zero is the no-icon value, so the image and its spacer are skipped together.
        if (icon != 0) {
            Image(
                painterResource(icon),
                title,
                Modifier.size(WahooTheme.dimens.iconSize),
                colorFilter = ColorFilter.tint(iconColor)
            )
            Spacer(Modifier.size(WahooTheme.dimens.listItemSpacing))
        }
        WFText(
            modifier = Modifier.fillMaxWidth(),
            text = title,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.size(WahooTheme.dimens.verticalPadding))
        WFText(
            modifier = Modifier.fillMaxWidth(),
            text = description,
            color = WahooTheme.colors.textSecondary,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * Draws a 210dp black disc with a progress ring, a filled wedge and a centre label, all within
 * WFComposeTheme(true).
 */
@Composable
private fun ProgressContent(
    modifier: Modifier = Modifier,
    progress: Float,
    topText: String,
    topTextSize: TextUnit = 32.sp,
    bottomText: String? = null,
) {
    WFComposeTheme(true) {
        Box(
            modifier
                .size(210.dp)
                .clip(CircleShape)
                .background(Color.Black),
            contentAlignment = Alignment.Center
        ) {
            // Outer thin ring: 7dp stroke in infoMain across the full 210dp.
            CircularProgressIndicator(
                progress = progress,
                modifier = Modifier.size(210.dp),
                color = WahooTheme.colors.infoMain,
                strokeWidth = 7.dp,
            )
            // The 91dp stroke on a 196dp box reaches from about 7dp to 98dp from the centre, so
            // the arc paints a wedge rather than a line. At progress 1 it turns black, matching
            // the box background.
            CircularProgressIndicator(
                progress = progress,
                modifier = Modifier.size(196.dp),
                color = if (progress != 1F) WahooTheme.colors.backgroundPaperElevation5 else Color.Black,
                strokeWidth = 91.dp,
            )
            // The 105dp centre disc covers the inner half of the wedge and holds the text.
            Column(
                Modifier
                    .size(105.dp)
                    .clip(CircleShape)
                    .background(WahooTheme.colors.backgroundPaperElevation0),
                Arrangement.Top,
                Alignment.CenterHorizontally
            ) {
                // This spacer and the one after the text have equal weights, which centres the
                // text vertically in the disc.
                Spacer(Modifier.weight(1F))
                WFText(
                    text = topText,
                    fontSize = topTextSize,
                    fontWeight = WahooTheme.font.weight.fontWeightsMedium
                )
                // The unit line is drawn only when a bottomText is given; the finalizing, warm-up
                // and outcome calls pass none.
                bottomText?.let {
                    WFText(
                        text = bottomText,
                        color = WahooTheme.colors.textSecondary,
                        fontWeight = WahooTheme.font.weight.fontWeightsMedium
                    )
                }
                Spacer(Modifier.weight(1F))
            }
        }
    }
}

/**
 * Info sheet with a title bar and an empty body; both the sheet's own state change and the close
 * button call onDismissRequest.
 */
@Composable
private fun ModalBottomSheetContent(
    modifier: Modifier = Modifier,
    onDismissRequest: () -> Unit
) {
    // Navigation bar padding keeps the sheet's content clear of the system bar.
    val newModifier = modifier.navigationBarsPadding()
    val state = rememberWFRoundedBorderedBottomSheetContentState(
        onStateChange = { onDismissRequest() }
    )
    WFRoundedBorderedBottomSheetContent(
        newModifier,
        state = state,
        titleContent = { _ ->
            WFBottomSheetTitleContent(
                title = stringResource(R.string.what_apos_s_this),
                onClose = { onDismissRequest() }
            )
        }
    ) { _ -> }
}
