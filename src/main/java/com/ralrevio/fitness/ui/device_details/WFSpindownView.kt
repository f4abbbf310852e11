/*
 * Builds the Compose screen that runs a spindown calibration on one sensor and shows its progress.
 * The first two overloads resolve a sensor id or a nav controller and hand off to the third, which
 * creates a per-sensor spindown view model and a reachability view model, requests the sensor
 * while the screen is composed, and lays out a scaffold. The spindown model's state flows drive a
 * status card, a circular progress dial and a bottom card. That card gives the time of the last
 * spindown, and an action button appears in the COMPLETE and FAILED states. An info button in the
 * top bar toggles a flag that opens a bottom sheet explaining spindown.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.annotation.DrawableRes
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.RippleConfiguration
import androidx.compose.material.LocalRippleConfiguration
import androidx.compose.material.Scaffold
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavHostController
import com.ralrevio.common.datatypes.TimeInstant
import com.ralrevio.compose.extensions.applyHorizontalPadding
import com.ralrevio.compose.extensions.applyNavigationBarPaddingIfHasSoftKeys
import com.ralrevio.compose.theme.WFComposeTheme
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.DefaultBackButton
import com.ralrevio.compose.ui.WFAnimatedVisibility
import com.ralrevio.compose.ui.WFBottomSheetTitleContent
import com.ralrevio.compose.ui.WFCard
import com.ralrevio.compose.ui.WFModalBottomSheetDialog
import com.ralrevio.compose.ui.WFRoundedBorderedBottomSheetContent
import com.ralrevio.compose.ui.WFSnackBarHost
import com.ralrevio.compose.ui.WFText
import com.ralrevio.compose.ui.WFTopAppBarDefaults
import com.ralrevio.compose.ui.WFCenterAlignedTopAppBar
import com.ralrevio.compose.ui.rememberWFModalBottomSheetDialogState
import com.ralrevio.compose.ui.rememberWFRoundedBorderedBottomSheetContentState
import com.ralrevio.compose.util.WFFullScreenSystemBarsHandler
import com.ralrevio.compose.util.WFKeepScreenOn
import com.ralrevio.connector.capabilities.SpinDown
import com.ralrevio.fitness.R
import com.ralrevio.fitness.viewmodel.WFNetworkReachabilityViewModel
import com.ralrevio.fitness.viewmodel.WFSpindownViewModel
import com.ralrevio.support.stdprocessors.StdSpinDownProcessor
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.compose.util.WFViewModelLifecycleHandler
import kotlinx.coroutines.launch

/**
 * Requester tag passed to sensor.request when the screen enters composition.
 */
private const val TAG = "WFSpindownView"

@Composable
fun WFSpindownView(
    modifier: Modifier = Modifier,
    navController: NavHostController,
    isActive: Boolean,
    isTabBarVisible: Boolean,
    sensorId: Int,
) {
    // If the manager has no sensor for this id, the let block is skipped and this composable emits
    // nothing, so the caller gets an empty area rather than an error.
    StdSensorManager.get().getSensor(sensorId)?.let { sensor ->
        WFSpindownView(modifier, navController, isActive, isTabBarVisible, sensor)
    }
}

@Composable
fun WFSpindownView(
    modifier: Modifier = Modifier,
    navController: NavHostController,
    isActive: Boolean,
    isTabBarVisible: Boolean,
    sensor: StdSensor,
) {
    // The navigation entry point is never modal: isModal is fixed to false so the top bar shows
    // the back arrow, and back navigates up the nav graph.
    WFSpindownView(
        modifier,
        isActive,
        isTabBarVisible,
        false,
        sensor,
        onBackPressed = { navController.navigateUp() })
}

@Composable
fun WFSpindownView(
    modifier: Modifier = Modifier,
    isActive: Boolean,
    isTabBarVisible: Boolean,
    isModal: Boolean,
    sensor: StdSensor,
    onBackPressed: () -> Unit,
) {
    // Captured here because the view model's accessibility callback announces text through this
    // view, not through the context.
    val view = LocalView.current
    val context = LocalContext.current
    val scaffoldState = rememberScaffoldState()

    // The key includes the sensor name, so each name gets its own model in the store, and two
    // sensors sharing a name would share one. The factory runs only when no model exists yet for
    // the key, so the context and sensor captured here are those of the first composition.
    val model: WFSpindownViewModel = viewModel(
        key = "WFSpindownView-${sensor.name}",
        factory = viewModelFactory {
            addInitializer(WFSpindownViewModel::class) {
                WFSpindownViewModel(
                    context = context,
                    sensor = sensor,
                    onAnnounceAccessibility = { view.announceForAccessibility(it) }
                )
            }
        },
    )

    // This one has no key, so one reachability model is shared by every spindown view under the
    // same owner. It outlives a recreated activity, so its callback is set in every composition.
    val networkReachabilityModel: WFNetworkReachabilityViewModel = viewModel(
        factory = viewModelFactory {
            addInitializer(WFNetworkReachabilityViewModel::class) {
                WFNetworkReachabilityViewModel(
                    context = context,
                    onNetworkReachabilityChanged = NetworkReachabilityChangeHandler(context, scaffoldState),
                )
            }
        }
    )
    networkReachabilityModel.onNetworkReachabilityChanged = NetworkReachabilityChangeHandler(context, scaffoldState)

    WFViewModelLifecycleHandler(
        viewModels = listOf(
            model,
            networkReachabilityModel,
        )
    )

    // Keyed on Unit, the effect runs once per entry into composition: a later recomposition with a
    // different sensor does not request it again. SpindownDisposable is the block's last
    // expression and is returned as the effect's disposal, so it runs when the screen leaves
    // composition.
    DisposableEffect(Unit) {
        sensor.request(TAG)
        SpindownDisposable(sensor, model)
    }

    // System bar colours are taken over only while this tab is active, so a hidden tab does not
    // change them.
    if (isActive) {
        WFFullScreenSystemBarsHandler(WahooTheme.colors.backgroundDefault)
    }
    // Kept on for as long as the screen is composed, so the display stays lit during a spindown.
    WFKeepScreenOn()

    // The bottom padding adds the navigation bar height only when no tab bar sits below. For
    // example, with a 48.dp bar and 16.dp vertical padding the bottom is 64.dp with the tab bar
    // hidden, or 16.dp with it shown.
    Scaffold(
        scaffoldState = scaffoldState,
        snackbarHost = { WFSnackBarHost(hostState = it) },
        modifier = modifier
            .statusBarsPadding()
            .applyNavigationBarPaddingIfHasSoftKeys()
            .fillMaxSize(),
        topBar = {
            TopAppBar(
                isModal = isModal,
                onBackPressed = onBackPressed
            )
        },
        backgroundColor = WahooTheme.colors.backgroundDefault,
        content = { paddingValues ->
            MainContent(
                modifier = Modifier
                    .fillMaxWidth()
                    .applyHorizontalPadding(WahooTheme.deviceSettings.screenWidthDp)
                    .padding(paddingValues)
                    .padding(
                        top = WahooTheme.dimens.verticalPadding,
                        bottom = (if (isTabBarVisible) 0.dp else WahooTheme.deviceSettings.navigationBarsHeightDp) +
                            WahooTheme.dimens.verticalPadding,
                    ),
                model = model,
                onBackPressed = onBackPressed,
            )
        }
    )
}

/**
 * Top bar with a close or back icon, depending on isModal, and an info action. Both icons call
 * onBackPressed; the info action only flips a local flag that shows the explanation sheet.
 */
@Composable
private fun TopAppBar(
    modifier: Modifier = Modifier,
    isModal: Boolean,
    onBackPressed: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    // The state object itself is kept so InfoIconButton can set it, while the delegate below gives
    // this function plain reads and writes of the same value.
    val showModalState = remember { mutableStateOf(false) }
    var showModal by showModalState

    WFCenterAlignedTopAppBar(
        modifier = modifier,
        title = stringResource(id = R.string.Perform_spindown),
        homeAsUpEnabled = true,
        onNavigationIconClicked = { onBackPressed() },
        navigationIcon = {
            if (isModal) {
                // In modal use a close cross replaces the back arrow, tinted with the colour the
                // app bar passes in as it.
                Image(
                    painter = painterResource(id = R.drawable.ic_close),
                    contentDescription = "close",
                    modifier = Modifier.size(WahooTheme.dimens.iconSize),
                    colorFilter = ColorFilter.tint(it)
                )
            } else {
                DefaultBackButton(it)
            }
        },
        actions = {
            CompositionLocalProvider(
                LocalRippleConfiguration provides RippleConfiguration(
                    WahooTheme.colors.primaryStatesSelected
                )
            ) {
                // Wrapped so the info button's ripple uses the theme's selected colour instead of
                // the default.
                InfoIconButton(showModalState)
            }
        },
        colors = WFTopAppBarDefaults.topAppBarColors(
            containerColor = WahooTheme.colors.backgroundDefault,
            scrolledContainerColor = WahooTheme.colors.backgroundDefault
        )
    )

    // The sheet state is remembered inside the if, so it is dropped when the flag clears and a
    // fresh state is created on each opening.
    if (showModal) {
        val modalBottomSheetState = rememberWFModalBottomSheetDialogState()
        // Two dismiss paths exist. A dismissal reported by the dialog clears the flag at once. The
        // sheet's own close runs the hide animation first and clears the flag in
        // invokeOnCompletion, so the dialog leaves composition only after it has slid away.
        WFModalBottomSheetDialog(
            sheetState = modalBottomSheetState,
            onDismissRequest = { showModal = false },
            content = {
                ModalBottomSheetContent(
                    onDismissRequest = {
                        scope.launch { modalBottomSheetState.hide() }
                            .invokeOnCompletion { showModal = false }
                    }
                )
            }
        )
    }
}

// region Main Content
@Composable
private fun MainContent(
    modifier: Modifier = Modifier,
    model: WFSpindownViewModel,
    onBackPressed: () -> Unit,
) {
    // The weight gives the progress area all height left over after the bottom actions take their
    // natural height.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        ProgressContent(
            modifier = Modifier.weight(1f, fill = true),
            model = model
        )
        BottomActionsContent(
            model = model,
            onBackPressed = onBackPressed,
        )
    }
}

// region Progress Content
@Composable
private fun ProgressContent(
    modifier: Modifier = Modifier,
    model: WFSpindownViewModel,
) {
    // Each flow is collected on its own, so a change in any one of them, such as a speed tick,
    // recomposes this function.
    val state = model.state.collectAsState()
    val isMetricSpeedDistance = model.isMetricSpeedDistance.collectAsState()
    val currentSpeedString = model.currentSpeedString.collectAsState()
    val percentComplete = model.percentComplete.collectAsState()
    val targetSpeedString = model.targetSpeedString.collectAsState()
    val errorCode = model.errorCode.collectAsState()

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The status card and a spacer share a 0.5 weight slot above the dial, and the final
        // spacer takes the matching 0.5 below. The dial keeps its fixed size and stays between the
        // two slots.
        Column(
            modifier = Modifier.weight(0.5f, fill = true),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The card is hidden in READY and animates in once a spindown leaves that state.
            WFAnimatedVisibility(visible = state.value != StdSpinDownProcessor.State.READY) {
                WFCard(modifier = Modifier.fillMaxWidth()) {
                    // All three texts are built on each recomposition. The requested text has its
                    // %X placeholder removed, and the spin-up and spin-down texts format the
                    // target speed string into their resource.
                    Column(
                        modifier = Modifier
                            .padding(
                                horizontal = WahooTheme.dimens.horizontalPadding,
                                vertical = WahooTheme.dimens.verticalPadding
                            )
                            .fillMaxWidth(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally, content = {
                            val requestedText =
                                stringResource(id = R.string.Spindown_Requested_X).replace("%X", "")
                            val spinupText =
                                stringResource(id = R.string.Spindown_Spinup_X).format(targetSpeedString.value)
                            val spindownText =
                                stringResource(id = R.string.Spindown_Spindown_X).format(targetSpeedString.value)
                            when (state.value) {
                                StdSpinDownProcessor.State.READY -> CardContent(
                                    icon = 0,
                                    title = stringResource(id = R.string.Spindown_press_begin),
                                    description = null
                                )

                                StdSpinDownProcessor.State.REQUESTED -> CardContent(
                                    icon = 0,
                                    title = requestedText,
                                    description = null
                                )

                                StdSpinDownProcessor.State.SPINUP -> CardContent(
                                    icon = 0,
                                    title = spinupText,
                                    description = null
                                )

                                // During SPINDN the correction explanation is the title, and the
                                // formatted spin-down target becomes the secondary description.
                                StdSpinDownProcessor.State.SPINDN -> CardContent(
                                    icon = 0,
                                    iconColor = WahooTheme.colors.infoMain,
                                    title = stringResource(id = R.string.Spindown_next_correction_explained_sentence_cased),
                                    description = spindownText
                                )

                                // COMPLETE and FAILED are the only states that pass a drawable, so
                                // only they show an icon above the title.
                                StdSpinDownProcessor.State.COMPLETE -> CardContent(
                                    icon = R.drawable.checkmark_round,
                                    iconColor = WahooTheme.colors.successMain,
                                    title = stringResource(id = R.string.Spindown_Speedsensor_calibrated),
                                    description = stringResource(id = R.string.Spindown_sensor_data_updated)
                                )

                                // The failure description depends on the model's error code.
                                // MISCONFIGURED and INCOMPATIBLE_FAILED have texts of their own,
                                // and every other value falls back to the generic error text.
                                StdSpinDownProcessor.State.FAILED -> CardContent(
                                    icon = R.drawable.exclamation_mark_round,
                                    iconColor = WahooTheme.colors.errorMain,
                                    title = stringResource(id = R.string.Spindown_Spindown_Failed),
                                    description = when (errorCode.value) {
                                        // Codes without a description of their own, and a
                                        // missing code, show the generic error text.
                                        SpinDown.ErrorCode.NONE -> stringResource(id = R.string.Spindown_ERR_Other_Description)
                                        // Misconfigured sensor text.
                                        SpinDown.ErrorCode.MISCONFIGURED -> stringResource(id = R.string.Spindown_ERR_Misconfigured_Description)
                                        SpinDown.ErrorCode.INCOMPATIBLE_FAILED -> stringResource(id = R.string.Spindown_ERR_Incompatible_Description)
                                        SpinDown.ErrorCode.ERROR -> stringResource(id = R.string.Spindown_ERR_Other_Description)
                                        else -> stringResource(id = R.string.Spindown_ERR_Other_Description)
                                    }
                                )
                            }
                        })
                }
            }
            Spacer(modifier = Modifier.weight(1f))
        }
        // The dial follows the state. SPINDN, REQUESTED and SPINUP show the model's percent with
        // the live speed and unit. COMPLETE pins a full ring with Done, FAILED an empty ring with
        // Failed, and any other state an empty ring with the live speed.
        when (state.value) {
            // The unit label follows the model's metric flag: kph when it is true, mph otherwise.
            StdSpinDownProcessor.State.SPINDN -> ProgressContent(
                progress = percentComplete.value,
                topText = currentSpeedString.value,
                bottomText = stringResource(id = if (isMetricSpeedDistance.value) R.string.kph else R.string.mph),
            )

            StdSpinDownProcessor.State.REQUESTED,
            StdSpinDownProcessor.State.SPINUP -> ProgressContent(
                progress = percentComplete.value,
                topText = currentSpeedString.value,
                bottomText = stringResource(id = if (isMetricSpeedDistance.value) R.string.kph else R.string.mph),
            )

            // Progress 1f here also switches the dial's inner ring to black, as set in the dial
            // composable below.
            StdSpinDownProcessor.State.COMPLETE -> ProgressContent(
                progress = 1f,
                topText = stringResource(id = R.string.Done),
                topTextSize = 25.sp,
            )

            StdSpinDownProcessor.State.FAILED -> ProgressContent(
                progress = 0f,
                topText = stringResource(id = R.string.Failed),
                topTextSize = 25.sp,
            )

            else -> ProgressContent(
                progress = 0f,
                topText = currentSpeedString.value,
                bottomText = stringResource(id = if (isMetricSpeedDistance.value) R.string.kph else R.string.mph),
            )
        }
        // Matches the 0.5 weight above the dial, so the dial sits at the centre of the space not
        // taken by the card area.
        Spacer(modifier = Modifier.weight(0.5f))
    }
}
// endregion

// region Bottom Actions Content
@Composable
private fun BottomActionsContent(
    modifier: Modifier = Modifier,
    model: WFSpindownViewModel,
    onBackPressed: () -> Unit,
) {
    // Drives the action button's visibility and which variant it shows.
    val state = model.state.collectAsState()

    val context = LocalContext.current
    val resources = context.resources

    // A stored time of 0 means no spindown has happened and gives the never text.
    val lastSpindownTime = model.lastSpindownTime.collectAsState()
    val lastSpindownString = when {
        lastSpindownTime.value != 0L -> {
            // Elapsed milliseconds are divided down with truncation. For example, 3,700,000 ms
            // gives 61 mins, then 1 hour and 0 days, so the hours plural is used with 1. Anything
            // under 60,000 ms gives 0 mins and the moment-ago text; a stored time later than now
            // gives negative counts and ends there too.
            val mins = ((TimeInstant.nowMs() - lastSpindownTime.value) / 60000).toInt()
            val hours = mins / 60
            val days = hours / 24

            // The counts are computed when this function composes, so the text only advances when
            // something triggers a recomposition.
            if (days > 0 || hours > 0 || mins > 0) {
                // Only the largest non-zero unit is shown: 2 days and 5 hours reads as 2 days ago.
                val countString = when {
                    days > 0 ->
                        resources.getQuantityString(
                            com.ralrevio.wsm.R.plurals.activity_download_synced_days_ago,
                            days,
                            days
                        )

                    hours > 0 ->
                        resources.getQuantityString(
                            com.ralrevio.wsm.R.plurals.activity_download_synced_hours_ago,
                            hours,
                            hours
                        )

                    else ->
                        resources.getQuantityString(
                            com.ralrevio.wsm.R.plurals.activity_download_synced_mins_ago,
                            mins,
                            mins
                        )
                }
                // Each branch, including the never text below, wraps its phrase in the same
                // last-completed template.
                stringResource(R.string.Spindown_Last_spindown_completed, countString)
            } else {
                stringResource(
                    R.string.Spindown_Last_spindown_completed,
                    stringResource(R.string.Spindown_last_spindown_moment_ago)
                )
            }
        }

        else -> stringResource(
            R.string.Spindown_Last_spindown_completed,
            stringResource(id = R.string.Spindown_last_spindown_never)
        )
    }

    // Card with the last-spindown text, with the action area below it.
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The last-spindown card is always shown, whatever the state.
        WFCard(modifier = Modifier.fillMaxWidth()) {
            WFText(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = WahooTheme.dimens.horizontalPadding,
                        end = WahooTheme.dimens.horizontalPadding,
                        top = WahooTheme.dimens.verticalPadding,
                        bottom = WahooTheme.dimens.verticalPadding,
                    ),
                text = lastSpindownString,
            )
        }

        // The action area appears only when a spindown has finished, successfully or not.
        WFAnimatedVisibility(
            state.value == StdSpinDownProcessor.State.COMPLETE ||
                state.value == StdSpinDownProcessor.State.FAILED
        ) {
            // The crossfade target is true for COMPLETE and false for FAILED, and that boolean is
            // passed to BottomActionsButton, so switching between the two fades one button into
            // the other.
            Crossfade(targetState = state.value == StdSpinDownProcessor.State.COMPLETE, label = "") {
                BottomActionsButton(it, onBackPressed, model)
            }
        }
    }
}

/**
 * Centred card body. An icon of 0 draws no image and no spacer, and a null description omits the
 * secondary text and its spacer, leaving just the title.
 */
@Composable
internal fun CardContent(
    @DrawableRes icon: Int = 0,
    iconColor: Color = WahooTheme.colors.successMain,
    title: String,
    description: String?,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = WahooTheme.dimens.horizontalPadding,
                top = WahooTheme.dimens.verticalPadding,
                end = WahooTheme.dimens.horizontalPadding,
                bottom = WahooTheme.dimens.verticalPadding,
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // 0 is used as the no-drawable value, since a resource id of 0 is never valid.
        if (icon != 0) {
            // The title doubles as the image's content description, so screen readers read the
            // same text as the label.
            Image(
                painter = painterResource(id = icon),
                contentDescription = title,
                modifier = Modifier.size(WahooTheme.dimens.iconSize),
                colorFilter = ColorFilter.tint(iconColor)
            )
            Spacer(modifier = Modifier.size(WahooTheme.dimens.listItemSpacing))
        }

        WFText(
            text = title,
            textAlign = TextAlign.Center,
        )
        // When a description is present, the spacer before it separates it from the title.
        description?.let {
            Spacer(modifier = Modifier.size(WahooTheme.dimens.verticalPadding))
            WFText(
                text = it,
                color = WahooTheme.colors.textSecondary,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * Draws the circular dial. A 210.dp black disc holds a thin outer ring, a wide inner ring that
 * fills much of the disc as progress grows, and a 105.dp centre disc with the text. Dark theme is
 * forced, so the colours are the same whatever the app theme.
 */
@Composable
private fun ProgressContent(
    modifier: Modifier = Modifier,
    progress: Float,
    topText: String,
    topTextSize: TextUnit = 32.sp,
    bottomText: String? = null,
) {
    // Forcing the dark theme makes every WahooTheme colour read inside this block resolve to its
    // dark value.
    WFComposeTheme(darkTheme = true) {
        Box(
            modifier = modifier
                .size(210.dp)
                .clip(CircleShape)
                .background(Color.Black),
            contentAlignment = Alignment.Center
        ) {
            // outer
            CircularProgressIndicator(
                modifier = Modifier.size(210.dp),
                progress = progress,
                color = WahooTheme.colors.infoMain,
                strokeWidth = 7.dp,
            )

            // inner
            CircularProgressIndicator(
                modifier = Modifier.size(196.dp),
                progress = progress,
                color = if (progress == 1f) Color.Black else WahooTheme.colors.backgroundPaperElevation5,
                strokeWidth = 91.dp,
            )

            // The centre disc is drawn last, so it covers the middle of the wide inner stroke.
            Column(
                modifier = Modifier
                    .size(105.dp)
                    .clip(CircleShape)
                    .background(WahooTheme.colors.backgroundPaperElevation0),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Equal spacers above and below centre the text vertically inside the disc.
                Spacer(modifier = Modifier.weight(1f))
                WFText(
                    text = topText,
                    fontWeight = WahooTheme.font.weight.fontWeightsMedium,
                    fontSize = topTextSize,
                )
                // Only the unit label is optional; the finished and failed dials pass none and
                // show a single larger word.
                bottomText?.let {
                    WFText(
                        text = it,
                        color = WahooTheme.colors.textSecondary,
                        fontWeight = WahooTheme.font.weight.fontWeightsMedium,
                    )
                }
                Spacer(modifier = Modifier.weight(1f))
            }
        }
    }
}
// endregion
// endregion

@Composable
private fun ModalBottomSheetContent(
    modifier: Modifier = Modifier,
    onDismissRequest: () -> Unit
) {
    // Bottom-sheet body explaining spindown. Its state-change callback and its close button both
    // call onDismissRequest, which in the top bar hides the sheet and then clears the flag.
    WFRoundedBorderedBottomSheetContent(
        modifier = modifier.navigationBarsPadding(),
        state = rememberWFRoundedBorderedBottomSheetContentState(
            onStateChange = { onDismissRequest() }
        ),
        titleContent = { _ ->
            WFBottomSheetTitleContent(
                title = stringResource(id = R.string.Spindown_explained_title_sentence_cased),
                onClose = { onDismissRequest() },
            )
        }
    ) { _ ->
        item {
            // A single list item holding the explanation text, padded on all sides with the
            // horizontal padding value.
            WFText(
                modifier = Modifier.padding(WahooTheme.dimens.horizontalPadding),
                text = stringResource(id = R.string.Spindown_explained_description),
            )
        }
    }
}
