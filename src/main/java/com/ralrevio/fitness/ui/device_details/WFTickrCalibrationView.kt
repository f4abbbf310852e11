/*
 * Shows a screen that calibrates a speed sensor in four steps: picking outdoor or indoor, setting
 * up, running, and showing the result. The first two entry points only resolve their inputs and
 * end in the third, which owns the view models, claims the sensor and lays out the Scaffold. One
 * WFTickrCalibrationViewModel per sensor name feeds every part of the screen. Its state flow picks
 * both the page MainContent shows and what back does in TopAppBar. Button taps call the model's
 * methods, and the page changes only when the model's state changes.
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
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.LocalRippleConfiguration
import androidx.compose.material.RippleConfiguration
import androidx.compose.material.Scaffold
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavHostController
import com.ralrevio.common.datatypes.Speed
import com.ralrevio.common.log.Log
import com.ralrevio.compose.extensions.applyHorizontalPadding
import com.ralrevio.compose.extensions.applyNavigationBarPaddingIfHasSoftKeys
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.DefaultBackButton
import com.ralrevio.compose.ui.WFAlertDialog
import com.ralrevio.compose.ui.WFAnimatedContentPager
import com.ralrevio.compose.ui.WFAnimatedVisibility
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFButtonStyle
import com.ralrevio.compose.ui.WFCard
import com.ralrevio.compose.ui.WFCenterAlignedTopAppBar
import com.ralrevio.compose.ui.WFDivider
import com.ralrevio.compose.ui.WFIconTitleDetailItem
import com.ralrevio.compose.ui.WFSnackBarHost
import com.ralrevio.compose.ui.WFModalBottomSheetDialog
import com.ralrevio.compose.ui.WFSegmentedControl
import com.ralrevio.compose.ui.WFText
import com.ralrevio.compose.ui.WFTopAppBarDefaults
import com.ralrevio.compose.ui.rememberWFModalBottomSheetDialogState
import com.ralrevio.compose.util.WFFullScreenSystemBarsHandler
import com.ralrevio.compose.util.WFViewModelLifecycleHandler
import com.ralrevio.connector.capabilities.RunCalibration
import com.ralrevio.crux.track.CruxDataType
import com.ralrevio.fitness.R
import com.ralrevio.fitness.ui.theme.WFApplicationThemeHolder
import com.ralrevio.fitness.ui.view.WFWorkoutProfilesBottomSheetContent
import com.ralrevio.fitness.viewmodel.WFNetworkReachabilityViewModel
import com.ralrevio.fitness.viewmodel.WFTickrCalibrationViewModel
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.support.stdworkout.StdFormatter

/**
 * Serves as the requester tag for sensor.request and for the release set up beside it, so both
 * calls carry the same string; the log calls in ResultContent pass their own literal.
 */
private const val TAG = "WFTickrCalibrationView"

// Looks up the sensor by id; nothing is shown when no such sensor is known.
@Composable
fun WFTickrCalibrationView(
    modifier: Modifier = Modifier,
    navController: NavHostController,
    isActive: Boolean,
    isTabBarVisible: Boolean,
    sensorId: Int
) {
    val sensor = StdSensorManager.get().getSensor(sensorId)
    if (sensor != null) {
        WFTickrCalibrationView(modifier, navController, isActive, isTabBarVisible, sensor)
    }
}

@Composable
fun WFTickrCalibrationView(
    modifier: Modifier = Modifier,
    navController: NavHostController,
    isActive: Boolean,
    isTabBarVisible: Boolean,
    sensor: StdSensor
) {
    // Passes isModal = false, so the top bar shows the default back button, and leaving the screen
    // means popping the navigation stack with navigateUp.
    WFTickrCalibrationView(modifier, isActive, isTabBarVisible, false, sensor) {
        navController.navigateUp()
    }
}

@Composable
fun WFTickrCalibrationView(
    modifier: Modifier = Modifier,
    isActive: Boolean,
    isTabBarVisible: Boolean,
    isModal: Boolean,
    sensor: StdSensor,
    onBackPressed: () -> Unit,
) {
    val context = LocalContext.current
    val scaffoldState = rememberScaffoldState()

    // The key holds the sensor name, so each sensor name gets its own model in the owner's store.
    // The factory runs only when no model exists yet for that key, so a model that is already
    // stored keeps whatever sensor it was built with.
    val viewModel = viewModel<WFTickrCalibrationViewModel>(
        key = "WFTickrCalibrationView-${sensor.name}",
        factory = viewModelFactory {
            initializer {
                WFTickrCalibrationViewModel(sensor)
            }
        },
    )

    // No key is given, so one instance is shared per owner. It outlives a recreated activity, so
    // its callback is set in every composition.
    val networkViewModel = viewModel<WFNetworkReachabilityViewModel>(factory = viewModelFactory {
        initializer {
            WFNetworkReachabilityViewModel(
                context,
                onNetworkReachabilityChanged = NetworkReachabilityChangeHandler(context, scaffoldState),
            )
        }
    })
    networkViewModel.onNetworkReachabilityChanged = NetworkReachabilityChangeHandler(context, scaffoldState)

    // Both view models go to the lifecycle handler as one list, so the calibration model and the
    // reachability model are handled together.
    WFViewModelLifecycleHandler(
        viewModels = listOf(
            viewModel,
            networkViewModel,
        ),
    )

    // Keyed on Unit, so the request runs once when this view enters composition, not again when a
    // different sensor is passed later. The value SensorReleaseOnDispose returns is what runs when
    // the view leaves composition.
    DisposableEffect(Unit) {
        sensor.request(TAG)
        SensorReleaseOnDispose(sensor, TAG)
    }

    // System bar colours are set only while this screen is the active one, so an inactive instance
    // does not overwrite them.
    if (isActive) {
        WFFullScreenSystemBarsHandler(
            color = WahooTheme.colors.backgroundDefault,
        )
    }

    // The same scaffoldState is also handed to the network reachability handler. Anything that
    // handler shows through that state appears in the snack bar host declared below.
    Scaffold(
        modifier = modifier
            .statusBarsPadding()
            .applyNavigationBarPaddingIfHasSoftKeys()
            .fillMaxSize(),
        scaffoldState = scaffoldState,
        topBar = {
            TopAppBar(
                model = viewModel,
                isModal = isModal,
                isActive = isActive,
                onBackPressed = onBackPressed
            )
        },
        snackbarHost = {
            WFSnackBarHost(
                hostState = it,
                modifier = Modifier.padding(
                    horizontal = WahooTheme.dimens.horizontalPadding,
                    vertical = WahooTheme.dimens.verticalPadding
                ),
            )
        },
        backgroundColor = WahooTheme.colors.backgroundDefault,
        content = { paddingValues ->
            Column(
                Modifier
                    .fillMaxSize()
                    .padding(paddingValues),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // MainContent also adds the navigation bar height to its own bottom padding when
                // the tab bar is hidden. That space is counted once here and once there.
                MainContent(
                    modifier = Modifier.fillMaxWidth(),
                    model = viewModel,
                    isTabBarVisible = isTabBarVisible,
                    onBackPressed = onBackPressed
                )
                // With the tab bar visible the spacer is only the vertical padding. Without it,
                // the navigation bar height is added, which keeps content clear of the system bar.
                Spacer(Modifier.size((if (isTabBarVisible) 0.dp else WahooTheme.deviceSettings.navigationBarsHeightDp) + WahooTheme.dimens.verticalPadding))
            }
        },
    )
}

@Composable
private fun TopAppBar(
    modifier: Modifier = Modifier,
    model: WFTickrCalibrationViewModel,
    isModal: Boolean,
    isActive: Boolean,
    onBackPressed: () -> Unit
) {
    // Each flow is collected as Compose state, so the title, back handling and icon click logic
    // recompose whenever the model changes.
    val state = model.state.collectAsState()
    val calibrationType = model.calibrationType.collectAsState()
    val isCalibrating = model.isCalibrating.collectAsState()
    // The alert flag lives in this composition, not in the model, so it starts closed each time
    // the top bar enters composition.
    val showExitAlert = remember { mutableStateOf(false) }

    // The handler only takes the system back press while isActive is true. Otherwise the press
    // goes to the next handler in line.
    BackHandler(isActive) {
        // The system back press checks the state value, while the icon click below checks the
        // isCalibrating flow. The two paths decide on different sources and can differ if those
        // flows disagree.
        when (state.value) {
            WFTickrCalibrationViewModel.State.PRE_CALIBRATION -> {
                // From pre-calibration, back returns to the option list rather than leaving the
                // screen.
                model.setState(state = WFTickrCalibrationViewModel.State.SELECTION)
            }

            WFTickrCalibrationViewModel.State.CALIBRATING -> {
                // Show cancel calibration alert
                showExitAlert.value = true
            }

            else -> {
                onBackPressed()
            }
        }
    }

    // The title shows the plain calibrate string only for SELECTION. Every other state picks a
    // title by type, and any type other than INDOOR gets the outdoor title.
    WFCenterAlignedTopAppBar(
        title = when (state.value) {
            WFTickrCalibrationViewModel.State.SELECTION -> {
                stringResource(id = R.string.Calibrate)
            }

            else -> {
                if (calibrationType.value == WFTickrCalibrationViewModel.CalibrationType.INDOOR) {
                    stringResource(id = R.string.calib_indoor_title_sentence_cased)
                } else {
                    stringResource(id = R.string.calib_outdoor_title_sentence_cased)
                }
            }
        },
        navigationIcon = { tintColor ->
            if (isModal) {
                Image(
                    painter = painterResource(id = R.drawable.ic_close),
                    contentDescription = "close",
                    modifier = Modifier.size(size = WahooTheme.dimens.iconSize),
                    colorFilter = ColorFilter.tint(color = tintColor)
                )
            } else {
                DefaultBackButton(navigationIconTint = tintColor)
            }
        },
        homeAsUpEnabled = true,
        onNavigationIconClicked = {
            if (state.value == WFTickrCalibrationViewModel.State.PRE_CALIBRATION) {
                model.setState(state = WFTickrCalibrationViewModel.State.SELECTION)
            } else if (isCalibrating.value) {
                // Show cancel calibration alert
                showExitAlert.value = true
            } else {
                onBackPressed()
            }
        },
        modifier = modifier,
        colors = WFTopAppBarDefaults.topAppBarColors(
            containerColor = WahooTheme.colors.backgroundDefault,
            scrolledContainerColor = WahooTheme.colors.backgroundDefault
        )
    )

    // The labels are swapped against the callbacks. The button labelled Yes runs onCancel, which
    // cancels the calibration and leaves the screen. The one labelled Cancel runs onConfirm, which
    // only closes the alert and lets calibration go on.
    if (showExitAlert.value) {
        WFAlertDialog(
            title = stringResource(id = R.string.calib_cancel_dlg_title),
            description = stringResource(id = R.string.calib_cancel_dlg_desc),
            cancelText = stringResource(id = R.string.Yes),
            cancelTextColor = WahooTheme.colors.errorMain,
            onCancel = {
                model.cancelCalibration()
                onBackPressed()
            },
            confirmText = stringResource(id = R.string.Cancel),
            onConfirm = {
                showExitAlert.value = false
            },
            onDismiss = {
                showExitAlert.value = false
            }
        )
    }
}

/**
 * Picks one page per state through an animated pager, so a state change animates between pages.
 */
@Composable
private fun MainContent(
    modifier: Modifier = Modifier,
    model: WFTickrCalibrationViewModel,
    isTabBarVisible: Boolean,
    onBackPressed: () -> Unit
) {
    val state = model.state.collectAsState()

    WFAnimatedContentPager(
        page = state.value,
        modifier = modifier
            .fillMaxSize()
            .padding(
                top = WahooTheme.dimens.verticalPadding,
                bottom = WahooTheme.dimens.verticalPadding + if (isTabBarVisible) 0.dp else WahooTheme.deviceSettings.navigationBarsHeightDp,
            )
    ) {
        // Any state not matched here, SELECTION included, shows the option list.
        when (it) {
            WFTickrCalibrationViewModel.State.PRE_CALIBRATION -> {
                PreCalibrationContent(model = model)
            }

            WFTickrCalibrationViewModel.State.CALIBRATING -> {
                CalibrationContent(model = model)
            }

            WFTickrCalibrationViewModel.State.RESULT -> {
                ResultContent(
                    model = model,
                    onBackPressed = onBackPressed
                )
            }

            else -> {
                SelectionContent(model = model)
            }
        }
    }
}

/**
 * Select a calibration option screen
 */
@Composable
private fun SelectionContent(
    modifier: Modifier = Modifier,
    model: WFTickrCalibrationViewModel
) {
    // Opens the workout profile sheet while true. Both ways of closing the sheet set it back to
    // false.
    val showWorkoutProfileSelection = remember {
        mutableStateOf(false)
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .applyHorizontalPadding(WahooTheme.deviceSettings.screenWidthDp)
            .background(WahooTheme.colors.backgroundDefault)
    ) {
        WFText(text = stringResource(R.string.calib_sel_desc))
        Spacer(Modifier.size(WahooTheme.dimens.verticalPadding))

        // Both options sit in one card as flat buttons with square corners and no padding, so each
        // row fills the card edge to edge with a divider between them.
        WFCard {
            Column {
                WFButton(
                    style = WFButtonStyle.FLAT,
                    shape = RoundedCornerShape(0.dp),
                    contentPadding = PaddingValues(horizontal = 0.dp, vertical = 0.dp),
                    onClick = {
                        model.selectCalibrationType(WFTickrCalibrationViewModel.CalibrationType.OUTDOOR)
                    },
                    content = WFTickrCalibrationViewComposables.outdoorCalibrationItem
                )
                WFDivider()
                // Picking a type moves the model to its pre-calibration step.
                WFButton(
                    style = WFButtonStyle.FLAT,
                    shape = RoundedCornerShape(0.dp),
                    contentPadding = PaddingValues(horizontal = 0.dp, vertical = 0.dp),
                    onClick = {
                        model.selectCalibrationType(WFTickrCalibrationViewModel.CalibrationType.INDOOR)
                    },
                    content = WFTickrCalibrationViewComposables.indoorCalibrationItem
                )
            }
        }
    }

    // The sheet state is remembered only inside this branch, so a new sheet state is made each
    // time the flag turns true.
    if (showWorkoutProfileSelection.value) {
        val sheetState = rememberWFModalBottomSheetDialogState()
        WFModalBottomSheetDialog(
            onDismissRequest = {
                showWorkoutProfileSelection.value = false
            },
            sheetState = sheetState
        ) {
            // The calibration model is passed as the sheet's view model.
            WFWorkoutProfilesBottomSheetContent(
                viewModel = model,
                sheetState = sheetState,
                onDismissModal = {
                    showWorkoutProfileSelection.value = false
                }
            )
        }
    }
}

/**
 * Sets up a calibration before it starts. The outdoor type shows the live speed from the sensor,
 * while the indoor type lets the user pick a speed with up and down buttons and a mph/kph switch.
 */
@Composable
private fun PreCalibrationContent(
    modifier: Modifier = Modifier,
    model: WFTickrCalibrationViewModel
) {
    val formatter = StdFormatter.get()
    val calibrationType by model.calibrationType.collectAsState()
    val isMetric by model.isMetric.collectAsState()
    // Despite the name, this value goes straight to the formatter for SPEED, and the formatter
    // turns it into the shown value and unit.
    val currentSpeedMph by model.currentSpeedMph.collectAsState()
    // The indoor speed is always kept in m/s and starts at 7 kph, about 1.944 m/s. Being a plain
    // remember, it is reset whenever this page leaves composition.
    var indoorSpeedMps by remember { mutableDoubleStateOf(Speed.kph_to_mps(7.0)) }
    Column(
        modifier = modifier
            .fillMaxSize()
            .applyHorizontalPadding(WahooTheme.deviceSettings.screenWidthDp)
            .background(WahooTheme.colors.backgroundDefault)
    ) {
        WFCard(
            modifier = Modifier.fillMaxWidth(),
        ) {
            // Any type other than OUTDOOR, null included, shows the indoor setup.
            if (calibrationType == WFTickrCalibrationViewModel.CalibrationType.OUTDOOR) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            start = WahooTheme.dimens.horizontalPadding,
                            end = WahooTheme.dimens.horizontalPadding,
                            top = WahooTheme.dimens.verticalPadding,
                            bottom = WahooTheme.dimens.verticalPadding,
                        ),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    WFText(
                        text = stringResource(R.string.calib_outdoor_desc),
                        textAlign = TextAlign.Center,
                    )
                    Spacer(modifier = Modifier.size(WahooTheme.dimens.verticalPadding))
                    Row(
                        verticalAlignment = Alignment.Top
                    ) {
                        // Value and unit are formatted apart with the "[v]" and "[u]" patterns, so
                        // the number can be large and the unit small and aligned to the row's
                        // bottom. The format code is chosen by isMetric.
                        WFText(
                            text = formatter.format(
                                CruxDataType.SPEED,
                                currentSpeedMph,
                                if (isMetric) 31 else 32,
                                "[v]"
                            ),
                            fontWeight = WahooTheme.font.weight.fontWeightsMedium,
                            fontSize = 32.sp,
                            fontFeatureSettings = WFApplicationThemeHolder.getFontFeatureSettings(true),
                        )
                        WFText(
                            text = formatter.format(
                                CruxDataType.SPEED,
                                currentSpeedMph,
                                if (isMetric) 31 else 32,
                                "[u]"
                            ),
                            modifier = Modifier
                                .padding(start = 4.dp, bottom = 5.dp)
                                .align(Alignment.Bottom)
                        )
                    }
                }
            } else {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            start = WahooTheme.dimens.horizontalPadding,
                            end = WahooTheme.dimens.horizontalPadding,
                            top = WahooTheme.dimens.verticalPadding,
                            bottom = WahooTheme.dimens.verticalPadding,
                        ),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    WFText(
                        text = stringResource(R.string.calib_indoor_desc),
                        textAlign = TextAlign.Center,
                    )

                    Spacer(modifier = Modifier.size(WahooTheme.dimens.verticalPadding))

                    Row(
                        verticalAlignment = Alignment.Top
                    ) {
                        // The ripple colour is overridden only for the two arrow buttons.
                        CompositionLocalProvider(
                            LocalRippleConfiguration provides RippleConfiguration(
                                WahooTheme.colors.primaryStatesSelected
                            )
                        ) {
                            // Each tap moves the speed by one displayed unit converted to m/s:
                            // about 0.278 m/s in kph mode and about 0.447 m/s in mph mode. The
                            // button does nothing when a step would bring the speed to zero or below.
                            IconButton(onClick = {
                                val step = indoorSpeedStepMps(isMetric)
                                if (indoorSpeedMps - step > step / 2) indoorSpeedMps -= step
                            }) {
                                // Starting from 7 kph in metric mode, each tap lowers the speed by
                                // 1 kph. The last allowed value is about 1 kph (0.278 m/s),
                                // because a further step would leave 0, which is not more than
                                // half a step.
                                Icon(imageVector = Icons.Default.KeyboardArrowDown, contentDescription = null)
                            }
                        }
                        Spacer(modifier = Modifier.weight(1f))
                        Row {
                            // The big number uses a different format code than the summary line
                            // below. The unit beside it comes from a string resource rather than
                            // the formatter.
                            WFText(
                                text = formatter.format(
                                    CruxDataType.SPEED,
                                    indoorSpeedMps,
                                    if (isMetric) 13 else 14,
                                    "[v]"
                                ),
                                fontWeight = WahooTheme.font.weight.fontWeightsMedium,
                                fontSize = 32.sp,
                                fontFeatureSettings = WFApplicationThemeHolder.getFontFeatureSettings(true),
                            )
                            WFText(
                                text = stringResource(if (isMetric) R.string.kph else R.string.mph),
                                modifier = Modifier
                                    .padding(start = 4.dp, bottom = 5.dp)
                                    .align(Alignment.Bottom)
                            )
                        }
                        Spacer(modifier = Modifier.weight(1f))
                        CompositionLocalProvider(
                            LocalRippleConfiguration provides RippleConfiguration(
                                WahooTheme.colors.primaryStatesSelected
                            )
                        ) {
                            // There is no upper limit, and each tap adds one displayed unit in
                            // m/s.
                            IconButton(onClick = { indoorSpeedMps += indoorSpeedStepMps(isMetric) }) {
                                Icon(imageVector = Icons.Default.KeyboardArrowUp, contentDescription = null)
                            }
                        }
                    }

                    Spacer(modifier = Modifier.size(WahooTheme.dimens.verticalPaddingMd))

                    // Shows the same m/s value again with value and unit together, using the same
                    // format code as the outdoor live speed.
                    WFText(
                        text = formatter.format(
                            CruxDataType.SPEED,
                            indoorSpeedMps,
                            if (isMetric) 31 else 32,
                            "[v] [u]"
                        )
                    )

                    Spacer(modifier = Modifier.size(WahooTheme.dimens.verticalPadding))

                    // Index 0 is mph and index 1 is kph, matching setMetric(it == 1). Switching
                    // keeps the m/s value and only changes the display and step size. For example,
                    // 7 kph shows as about 4.35 mph, and one up tap then gives about 5.35 mph.
                    WFSegmentedControl(
                        items = listOf(
                            stringResource(R.string.mph),
                            stringResource(R.string.kph)
                        ),
                        selectedIndex = if (isMetric) 1 else 0,
                        unselectedColor = WahooTheme.colors.backgroundPaperElevation1,
                        onItemSelected = { model.setMetric(it == 1) },
                    )
                }
            }
        }

        Spacer(modifier = Modifier.weight(1f))

        // Whatever the calibration type, Start passes the indoor speed held on this page,
        // converted from m/s.
        WFButton(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(50),
            text = stringResource(R.string.Start),
            onClick = {
                model.startCalibration(
                    Speed.fromMps(
                        indoorSpeedMps
                    )
                )
            },
        )
    }
}

// One step of the indoor speed is one displayed unit: 1 kph or 1 mph (1.609344 kph)
private fun indoorSpeedStepMps(isMetric: Boolean): Double =
    Speed.kph_to_mps(if (isMetric) 1.0 else 1.609344)

/**
 * Shows a success icon at exactly 100 and a time-left text for values from 1 to 99. At 0 or below
 * it shows nothing.
 */
@Composable
private fun calibrationProgressContent(
    progress: State<Int>
) {
    when {
        progress.value == 100 -> Icon(
            painterResource(R.drawable.success_big), null,
            modifier = Modifier
                .height(WahooTheme.dimens.iconSizeXLg)
                .aspectRatio(1f)
        )

        progress.value > 0 -> WFText(
            modifier = Modifier.padding(vertical = WahooTheme.dimens.verticalPaddingXLg),
            text = calibrationProgressValue(progress.value),
        )
    }
}

/**
 * Treats 100 minus value as a count. Below 60 it is shown as seconds; otherwise it is shown as
 * whole minutes by integer division. For example, value 50 leaves 50 and shows "50" with the
 * seconds unit, while value 30 leaves 70, and 70 / 60 = 1 shows "1" with the minutes unit.
 */
@Composable
private fun calibrationProgressValue(
    value: Int
): String {
    val threshold = 100
    val amountLeft = threshold - value
    var unit = ""

    val displayValue = when {
        amountLeft < 60 -> {
            unit = stringResource(id = R.string.seconds_abriv)
            amountLeft.toString()
        }

        else -> {
            unit = stringResource(id = R.string.minutes_abriv)
            (amountLeft / 60).toString()
        }
    }
    return "$displayValue $unit"
}


/**
 * Shows a running calibration: a status text, two accuracy bars, the live speed for outdoor runs,
 * and a progress card. Every value is collected from the model, so the page follows the run as it
 * changes.
 */
@Composable
private fun CalibrationContent(
    modifier: Modifier = Modifier,
    model: WFTickrCalibrationViewModel,
) {
    // Holds the bar container's measured size in pixels. It is zero until the first layout, so
    // both bars start at zero width and then animate out.
    val accuracyContainerWidth = remember { mutableStateOf(IntSize.Zero) }
    val density = LocalDensity.current
    val calibrationType = model.calibrationType.collectAsState()
    val isMetric = model.isMetric.collectAsState()
    val currentSpeedMph = model.currentSpeedMph.collectAsState()
    val progress = model.currProgressPerc.collectAsState()
    val accuracyPercent = model.accuracyPercent.collectAsState()
    val accuracyCalib = model.accuracyCalib.collectAsState()
    Column(
        modifier = modifier
            .fillMaxSize()
            .applyHorizontalPadding(WahooTheme.deviceSettings.screenWidthDp)
            .background(WahooTheme.colors.backgroundDefault),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        WFCard(modifier = Modifier.fillMaxWidth()) {
            Column(
                modifier = modifier
                    .fillMaxWidth()
                    .padding(
                        start = WahooTheme.dimens.horizontalPadding,
                        top = WahooTheme.dimens.verticalPadding,
                        end = WahooTheme.dimens.horizontalPadding,
                        bottom = WahooTheme.dimens.verticalPadding
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Active Calibration Title
                WFText(
                    text = stringResource(R.string.hr_calib_active_title),
                    textAlign = TextAlign.Center,
                    fontWeight = WahooTheme.font.weight.fontWeightsMedium,
                    fontSize = WahooTheme.font.size.fontSizeLg,
                )

                // Active Calib Details
                Spacer(modifier = Modifier.size(WahooTheme.dimens.verticalPaddingMd))
                WFText(
                    text = when {
                        // At 100 the text reads done, from 1 to 99 it describes the run, and at 0
                        // or below it reads waiting.
                        progress.value == 100 -> {
                            stringResource(R.string.calib_exec_status_done)
                        }

                        progress.value > 0 -> {
                            stringResource(R.string.calib_exec_desc)
                        }

                        else -> {
                            stringResource(R.string.calib_exec_status_waiting)
                        }
                    },
                    textAlign = TextAlign.Center
                )

                // Accuracy progress bar
                Spacer(modifier = Modifier.size(WahooTheme.dimens.verticalPaddingXLg))
                // All three bars are stacked centred in one box: a thin static line, then the
                // accuracy bar, then the comparison bar drawn on top of it.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .onSizeChanged { size ->
                            accuracyContainerWidth.value = size
                        },
                    contentAlignment = Alignment.Center
                ) {
                    // Static bar
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(2.dp)
                            .clip(RoundedCornerShape(1.dp))
                            .background(WahooTheme.colors.infoMain)
                    )

                    // Accuracy percent
                    val accuracyBarPercentage by animateFloatAsState(
                        targetValue = accuracyContainerWidth.value.width
                            .times(accuracyPercent.value ?: 0.0f),
                        label = ""
                    )

                    // The width is the container width in pixels times the accuracy fraction,
                    // animated and then turned into dp. For example, a 1000 px container and 0.4
                    // give a 400 px bar. A null accuracy counts as 0, which gives no width and a
                    // green colour.
                    Box(
                        modifier = Modifier
                            .width(with(density) { accuracyBarPercentage.toDp() })
                            .height(20.dp)
                            .clip(RoundedCornerShape(10.dp))
                            .background(
                                color = Color(getAccuracyColor(accuracyPercent.value ?: 0.0f))
                            )
                    )

                    // Accuracy compare
                    val accuracyCalibPercentage by animateFloatAsState(
                        targetValue = accuracyContainerWidth.value.width
                            .times(accuracyCalib.value ?: 0.0f),
                        label = ""
                    )

                    // Built the same way as the bar above but from accuracyCalib. Being drawn
                    // later, it covers the first bar wherever the two overlap.
                    Box(
                        modifier = Modifier
                            .width(with(density) { accuracyCalibPercentage.toDp() })
                            .height(20.dp)
                            .clip(RoundedCornerShape(10.dp))
                            .background(
                                color = Color(getAccuracyColor(accuracyCalib.value ?: 0.0f))
                            )
                    )
                }
                // The live speed appears only for outdoor runs.
                if (calibrationType.value == WFTickrCalibrationViewModel.CalibrationType.OUTDOOR) {
                    Spacer(modifier = Modifier.size(WahooTheme.dimens.verticalPadding))
                    val stdFormatter = StdFormatter.get()
                    val currentSpeed = stdFormatter.format(
                        CruxDataType.SPEED,
                        currentSpeedMph.value,
                        if (isMetric.value) 31 else 32, // metric or imperial units
                        "[v] [u]"
                    )
                    WFText(
                        text = currentSpeed,
                        fontWeight = WahooTheme.font.weight.fontWeightsMedium,
                        fontSize = WahooTheme.font.size.fontSizeLg
                    )
                }
            }
        }

        Spacer(modifier = Modifier.size(WahooTheme.dimens.verticalPadding))
        WFCard(
            modifier = Modifier.fillMaxWidth()
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = WahooTheme.dimens.horizontalPadding,
                        top = WahooTheme.dimens.verticalPadding,
                        end = WahooTheme.dimens.horizontalPadding,
                        bottom = WahooTheme.dimens.verticalPadding
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The time text or success icon only fades in once progress rises above 0.
                WFAnimatedVisibility(
                    visible = progress.value > 0,
                    content = { calibrationProgressContent(progress = progress) }
                )
                // The bar shows real progress only between 1 and 99, so 45 fills 0.45 of it. At 0
                // and at 100 it falls back to the indeterminate animation.
                when {
                    progress.value > 0 && progress.value != 100 -> {
                        LinearProgressIndicator(
                            progress = progress.value / 100f,
                            modifier =
                            Modifier
                                .fillMaxWidth(),
                            color = WahooTheme.colors.infoMain,
                            strokeCap = StrokeCap.Round
                        )
                    }

                    else -> {
                        LinearProgressIndicator(
                            modifier = Modifier.fillMaxWidth(),
                            color = WahooTheme.colors.infoMain,
                            strokeCap = StrokeCap.Round
                        )
                    }
                }
            }
        }

        Spacer(modifier = Modifier.weight(1f))
    }
}

/**
 * Maps the run's result to a title, a message and whether a retry is offered. Retry hands control
 * back to the model, while Done leaves the screen through onBackPressed.
 */
@Composable
private fun ResultContent(
    modifier: Modifier = Modifier, model: WFTickrCalibrationViewModel,
    onBackPressed: () -> Unit,
) {
    val result = model.calibrationResult.collectAsState().value

    // Each error result shares the retry message and offers a retry. Any other value, null or a
    // success included, shows the success title and no retry button.
    val (titleId, msgId, canRetry) = when (result) {
        RunCalibration.Result.USER_CANCELLED -> {
            Log.e("WFTickrCalibrationView", "ResultContent for result USER_CANCELLED. Not intended for this fragment to reach this.")

            Triple(
                R.string.RunCalibrationResult_USER_CANCELLED,
                R.string.hr_calib_done_retry,
                true
            )
        }

        RunCalibration.Result.DEVICE_ERROR -> Triple(
            R.string.RunCalibrationResult_DEVICE_ERROR,
            R.string.hr_calib_done_retry,
            true
        )

        RunCalibration.Result.BUSY -> {
            Log.d(
                "WFTickrCalibrationView",
                "ResultContent for result BUSY but probably shouldn't reach this point.. displaying result anyway"
            )

            Triple(
                R.string.RunCalibrationResult_BUSY,
                R.string.hr_calib_done_retry,
                true
            )
        }

        RunCalibration.Result.CONNECTION_ERROR -> Triple(
            R.string.RunCalibrationResult_CONNECTION_ERROR,
            R.string.hr_calib_done_retry,
            true
        )

        RunCalibration.Result.TIMEOUT -> Triple(
            R.string.RunCalibrationResult_TIMEOUT,
            R.string.hr_calib_done_retry,
            true
        )

        else -> Triple(
            R.string.hr_calib_done_success,
            R.string.hr_calib_done_desc,
            false
        )
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .applyHorizontalPadding(WahooTheme.deviceSettings.screenWidthDp)
            .background(WahooTheme.colors.backgroundDefault),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        WFCard(modifier = Modifier.fillMaxWidth()) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = WahooTheme.dimens.horizontalPadding,
                        top = WahooTheme.dimens.verticalPadding,
                        end = WahooTheme.dimens.horizontalPadding,
                        bottom = WahooTheme.dimens.verticalPadding
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                WFText(
                    text = stringResource(titleId),
                    textAlign = TextAlign.Center,
                    fontWeight = WahooTheme.font.weight.fontWeightsMedium,
                    fontSize = WahooTheme.font.size.fontSizeMd
                )
                Spacer(modifier = Modifier.size(WahooTheme.dimens.verticalPadding))
                WFText(text = stringResource(msgId), textAlign = TextAlign.Center)
            }
        }

        Spacer(Modifier.weight(1f))

        // The retry button and its spacer appear only for error results, so the Done button moves
        // up when they are absent.
        if (canRetry) {
            WFButton(
                modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(50),
                text = stringResource(R.string.Retry)
            ) {
                model.retryCalibration()
            }
            Spacer(modifier = Modifier.size(WahooTheme.dimens.verticalPadding))
        }

        WFButton(
            modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(50),
            text = stringResource(R.string.Done)
        ) { onBackPressed() }
    }
}

/**
 * Returns a colour that shifts from green towards red as the accuracy value grows, capped at 1.
 *
 * @param accuracy accuracy value, values of 1 and above give pure red
 */
private fun getAccuracyColor(accuracy: Float): Int {
    // For example, 0.25 gives 255 × 0.25 = 63.75, which is truncated to 63 red and 192 green.
    // Accuracy 1.5 is capped at 1, so it gives 255 red and 0 green.
    val red = (255f * 1f.coerceAtMost(accuracy)).toInt()
    return android.graphics.Color.rgb(red, 255 - red, 0)
}
