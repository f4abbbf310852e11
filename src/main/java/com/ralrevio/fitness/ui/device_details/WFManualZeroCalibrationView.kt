/*
 * Shows a manual zero-calibration screen for one sensor. The first two overloads resolve the
 * sensor and the back action, then pass them to the third, which holds the view models, the sensor
 * request and the layout. A per-sensor calibration view model supplies status flows. A shared
 * network reachability view model is given a listener bound to this screen's scaffold state. The
 * scaffold body crossfades on the calibration status: an idle screen starts calibration, a
 * progress screen blocks back presses, and a result screen shows either one overall outcome or a
 * per-pedal outcome chosen from an integer status code.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.activity.compose.BackHandler
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Scaffold
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavHostController
import com.ralrevio.compose.extensions.applyHorizontalPadding
import com.ralrevio.compose.extensions.applyNavigationBarPaddingIfHasSoftKeys
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFCard
import com.ralrevio.compose.ui.WFLoadingIndicator
import com.ralrevio.compose.ui.WFText
import com.ralrevio.compose.ui.WFTopAppBarDefaults
import com.ralrevio.compose.ui.WFCenterAlignedTopAppBar
import com.ralrevio.compose.ui.DefaultBackButton
import com.ralrevio.compose.util.WFFullScreenSystemBarsHandler
import com.ralrevio.compose.util.WFViewModelLifecycleHandler
import com.ralrevio.fitness.R
import com.ralrevio.fitness.viewmodel.WFManualZeroCalibrationViewModel
import com.ralrevio.fitness.viewmodel.WFNetworkReachabilityViewModel
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorManager

/**
 * Looks up the sensor by id through the StdSensorManager singleton. If no sensor has that id, it
 * returns early and composes nothing, so the screen stays blank instead of failing.
 */
@Composable
fun WFManualZeroCalibrationView(
    modifier: Modifier = Modifier,
    navController: NavHostController,
    isActive: Boolean,
    isTabBarVisible: Boolean,
    sensorId: Int,
) {
    val sensor = StdSensorManager.get().getSensor(sensorId) ?: return
    WFManualZeroCalibrationView(
        modifier = modifier,
        navController = navController,
        isActive = isActive,
        isTabBarVisible = isTabBarVisible,
        sensor = sensor,
    )
}

/**
 * Builds the non-modal form of the screen: the top bar shows the default back button, and both
 * back and Done call navigateUp on the given controller.
 */
@Composable
fun WFManualZeroCalibrationView(
    modifier: Modifier = Modifier,
    navController: NavHostController,
    isActive: Boolean,
    isTabBarVisible: Boolean,
    sensor: StdSensor,
) {
    WFManualZeroCalibrationView(
        modifier = modifier,
        isActive = isActive,
        isTabBarVisible = isTabBarVisible,
        isModal = false,
        sensor = sensor,
        onBackPressed = { navController.navigateUp() },
    )
}

/**
 * Main overload, which owns the view models, the sensor request and the scaffold. isActive
 * controls the system-bar colouring and the back-press blocking. isTabBarVisible controls bottom
 * padding. isModal picks the close icon over the back arrow. onBackPressed is shared by the top
 * bar and the Done buttons.
 */
@Composable
fun WFManualZeroCalibrationView(
    modifier: Modifier = Modifier,
    isActive: Boolean,
    isTabBarVisible: Boolean,
    isModal: Boolean,
    sensor: StdSensor,
    onBackPressed: () -> Unit,
) {
    val context = LocalContext.current
    // Remembered once, and used both by the Scaffold below and by the reachability listener, so
    // the listener always targets the scaffold this screen actually shows.
    val scaffoldState = rememberScaffoldState()

    // The key combines TAG and the sensor name, so each sensor gets its own calibration view model
    // in the store. The initializer runs only the first time that key is requested.
    val viewModel = viewModel<WFManualZeroCalibrationViewModel>(
        key = "$TAG-${sensor.name}",
        factory = viewModelFactory {
            initializer { WFManualZeroCalibrationViewModel(sensor) }
        }
    )

    // This view model has no key, so all users of this class in the same store share one instance.
    // The factory runs only when none exists yet, and the instance outlives a recreated activity,
    // so its callback is set in every composition.
    val networkReachabilityViewModel = viewModel<WFNetworkReachabilityViewModel>(
        factory = viewModelFactory {
            initializer {
                WFNetworkReachabilityViewModel(
                    context = context,
                    onNetworkReachabilityChanged = ManualZeroNetworkReachabilityListener(context, scaffoldState)
                )
            }
        }
    )
    // A new listener object is built on each recomposition and replaces the previous one, pointing
    // the shared view model at the current context and scaffold state.
    networkReachabilityViewModel.onNetworkReachabilityChanged = ManualZeroNetworkReachabilityListener(context, scaffoldState)

    // Both view models are passed together, so each one gets the same lifecycle handling from this
    // composable.
    WFViewModelLifecycleHandler(viewModels = listOf(viewModel, networkReachabilityViewModel))

    // Keyed on Unit, so this runs once when the view enters composition and not again on
    // recomposition. The sensor is requested under TAG, and the ManualZeroSensorDisposable it
    // returns is the effect's result, which Compose disposes when the view leaves composition.
    DisposableEffect(Unit) {
        sensor.request(TAG)
        ManualZeroSensorDisposable(sensor)
    }

    // Only the active screen sets the full-screen system-bar colour, so an inactive copy that is
    // still composed does not override the bars.
    if (isActive) {
        WFFullScreenSystemBarsHandler(
            color = WahooTheme.colors.backgroundDefault,
        )
    }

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
                onBackPressed = onBackPressed,
            )
        },
        snackbarHost = ComposableSingletonsWFManualZeroCalibrationViewKt.`lambda-1`,
        backgroundColor = WahooTheme.colors.backgroundDefault,
        content = { innerPadding ->
            CalibrationContent(
                modifier = Modifier
                    .fillMaxSize()
                    .applyHorizontalPadding(WahooTheme.deviceSettings.screenWidthDp)
                    .padding(innerPadding)
                    .padding(
                        top = WahooTheme.dimens.verticalPadding,
                        bottom = when {
                            // With the tab bar showing, the bottom padding is only the vertical
                            // padding. Otherwise the navigation bar height is added. For example,
                            // a 48dp navigation bar with 16dp vertical padding gives 64dp, but
                            // only 16dp when the tab bar is visible.
                            isTabBarVisible -> 0.dp
                            else -> WahooTheme.deviceSettings.navigationBarsHeightDp
                        } + WahooTheme.dimens.verticalPadding
                    ),
                model = viewModel,
                isActive = isActive,
                onBackPressed = onBackPressed,
            )
        }
    )
}

@Composable
private fun TopAppBar(
    modifier: Modifier = Modifier,
    model: WFManualZeroCalibrationViewModel,
    isModal: Boolean,
    onBackPressed: () -> Unit,
) {
    // Collected from the same status flow as the body, so the top bar and the content switch
    // together.
    val status by model.calibrationStatus.collectAsState()

    val title = stringResource(id = R.string.Calibrate)
    // While calibrating, this is false and is passed as homeAsUpEnabled. This matches the body,
    // where back presses are swallowed during a run.
    val navEnabled = status !is WFManualZeroCalibrationViewModel.Status.Calibrating
    val colors = WFTopAppBarDefaults.topAppBarColors(
        WahooTheme.colors.backgroundDefault,
        WahooTheme.colors.backgroundDefault,
    )

    // The navigation icon slot receives its tint from the app bar, and both icon variants apply
    // that tint.
    WFCenterAlignedTopAppBar(
        modifier = modifier,
        title = title,
        homeAsUpEnabled = navEnabled,
        navigationIcon = { color ->
            if (isModal) {
                // Modal use shows a close icon instead of the back arrow. Clicking either one
                // calls the same onBackPressed.
                Image(
                    painter = painterResource(id = R.drawable.ic_close),
                    contentDescription = "close",
                    modifier = Modifier.size(WahooTheme.dimens.iconSize),
                    colorFilter = ColorFilter.tint(color),
                )
            } else {
                DefaultBackButton(navigationIconTint = color)
            }
        },
        onNavigationIconClicked = { onBackPressed() },
        colors = colors,
    )
}

@Composable
private fun CalibrationContent(
    modifier: Modifier = Modifier,
    model: WFManualZeroCalibrationViewModel,
    isActive: Boolean,
    onBackPressed: () -> Unit,
) {
    // Both flows are read here, outside the Crossfade, so the result branch sees their latest
    // values whenever the status changes.
    val lastCalibrationStatus by model.lastCalibrationStatus.collectAsState()
    val isRightPowrlinkPaired by model.isRightPowrlinkPaired.collectAsState()
    // Crossfade animates between status values. Calibrating shows progress, Success and Failed
    // show a result, and any other status falls through to the idle screen with the Calibrate
    // button.
    Crossfade(
        modifier = modifier,
        targetState = model.calibrationStatus.collectAsState().value,
        label = "",
    ) { status ->
        when (status) {
            is WFManualZeroCalibrationViewModel.Status.Calibrating -> {
                CalibrationInProgressContent(
                    isActive = isActive,
                )
            }

            is WFManualZeroCalibrationViewModel.Status.Success,
            is WFManualZeroCalibrationViewModel.Status.Failed -> {
                // The per-pedal result is used only when isRightPowrlinkPaired is true and a last
                // status code exists. Otherwise the plain Success or Failed screen is used. For
                // example, if the pair flag is false and the run fails with last code 3,
                // CalibrationFailedContent still gets 3 and shows the exceeds-torque tip.
                val calibrationStatus = if (isRightPowrlinkPaired) lastCalibrationStatus else null
                if (calibrationStatus != null) {
                    CalibrationFromCalibrationStatusContent(
                        model = model,
                        calibrationStatus = calibrationStatus,
                        onBackPressed = onBackPressed,
                    )
                } else when (status) {
                    is WFManualZeroCalibrationViewModel.Status.Success -> CalibrationSuccessContent(
                        status = status,
                        onBackPressed = onBackPressed,
                    )
                    else -> CalibrationFailedContent(
                        model = model,
                        calibrationStatus = lastCalibrationStatus,
                    )
                }
            }

            else -> {
                // Covers every status other than Calibrating, Success and Failed. Starting a
                // calibration from here is what moves the flow on.
                CalibrationInitialContent(
                    model = model,
                )
            }
        }
    }
}

@Composable
private fun CalibrationInitialContent(
    modifier: Modifier = Modifier,
    model: WFManualZeroCalibrationViewModel,
) {
    // Two fixed cards stack at the top. The weighted spacer takes all the remaining height, so the
    // Calibrate button sits at the bottom.
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        WFCard(modifier = Modifier.fillMaxWidth()) {
            ComposableSingletonsWFManualZeroCalibrationViewKt.`lambda-2`()
        }

        Spacer(modifier = Modifier.size(WahooTheme.dimens.verticalPadding))

        WFCard(modifier = Modifier.fillMaxWidth()) {
            ComposableSingletonsWFManualZeroCalibrationViewKt.`lambda-3`()
        }

        Spacer(modifier = Modifier.weight(1f))

        WFButton(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(50),
            text = stringResource(R.string.Calibrate),
            onClick = { model.startManualZeroCalibration() },
        )
    }
}

/**
 * Shown while the status is Calibrating, with a loading indicator and a label.
 */
@Composable
private fun CalibrationInProgressContent(
    modifier: Modifier = Modifier,
    isActive: Boolean,
) {
    // Swallow back presses while calibration is running
    BackHandler(enabled = isActive) {
    }

    Column(
        modifier = modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Weights of 0.4 above and 0.6 below split the free height 40 to 60, which places the
        // indicator and label a little above centre.
        Spacer(modifier = modifier.weight(0.4f))
        WFLoadingIndicator()
        Spacer(modifier = Modifier.size(WahooTheme.dimens.listItemSpacing))
        WFText(
            text = stringResource(R.string.ba_manzero_calibrating),
            fontSize = WahooTheme.font.size.fontSizeMd,
            fontWeight = WahooTheme.font.weight.fontWeightsMedium,
        )
        Spacer(modifier = modifier.weight(0.6f))
    }
}

/**
 * Maps an integer status code to per-pedal results. Codes 1 and 2 mark left success and right
 * failure. Code 3 marks left failure and right success. Codes 4, 5 and 6 mark both pedals failed.
 * Code 7 marks both successful. Any other code gives empty text, no icons and no tip.
 */
@Composable
private fun CalibrationFromCalibrationStatusContent(
    modifier: Modifier = Modifier,
    model: WFManualZeroCalibrationViewModel,
    calibrationStatus: Int,
    onBackPressed: () -> Unit,
) {
    // Declared without a value. Kotlin's definite-assignment check forces every branch of the when
    // below to set the icon and its tint, so adding a code means setting both.
    val leftIcon: Int
    val leftIconTint: Color
    val leftString = when (calibrationStatus) {
        1 -> {
            leftIconTint = WahooTheme.colors.successMain
            leftIcon = R.drawable.ic_checkmark_outline
            stringResource(id = R.string.Left_pedal_successful)
        }
        2 -> {
            leftIconTint = WahooTheme.colors.successMain
            leftIcon = R.drawable.ic_checkmark_outline
            stringResource(id = R.string.Left_pedal_successful)
        }
        3 -> {
            leftIconTint = WahooTheme.colors.warningMain
            leftIcon = R.drawable.ic_warning_outline
            stringResource(id = R.string.Left_pedal_failed)
        }
        4 -> {
            leftIconTint = WahooTheme.colors.warningMain
            leftIcon = R.drawable.ic_warning_outline
            stringResource(id = R.string.Left_pedal_failed)
        }
        5 -> {
            leftIconTint = WahooTheme.colors.warningMain
            leftIcon = R.drawable.ic_warning_outline
            stringResource(id = R.string.Left_pedal_failed)
        }
        6 -> {
            leftIconTint = WahooTheme.colors.warningMain
            leftIcon = R.drawable.ic_warning_outline
            stringResource(id = R.string.Left_pedal_failed)
        }
        7 -> {
            leftIconTint = WahooTheme.colors.successMain
            leftIcon = R.drawable.ic_checkmark_outline
            stringResource(id = R.string.Left_pedal_successful)
        }
        else -> {
            leftIconTint = WahooTheme.colors.successMain
            // An icon id of 0 means no image. The checks on the icons further down skip drawing
            // for unknown codes.
            leftIcon = 0
            ""
        }
    }
    // Codes 1 and 5 get the cannot-perform tip, codes 2, 3 and 4 get the exceeds-torque tip, and
    // code 6 gets the sampling-error tip. Code 7 and unknown codes get no tip card.
    val tip = when (calibrationStatus) {
        1 -> stringResource(id = R.string.PowerPedals_calibration_result_CannotPerform)
        2 -> stringResource(id = R.string.PowerPedals_calibration_result_ExceedsTorque)
        3 -> stringResource(id = R.string.PowerPedals_calibration_result_ExceedsTorque)
        4 -> stringResource(id = R.string.PowerPedals_calibration_result_ExceedsTorque)
        5 -> stringResource(id = R.string.PowerPedals_calibration_result_CannotPerform)
        6 -> stringResource(id = R.string.PowerPedals_calibration_result_SamplingError)
        7 -> null
        else -> null
    }

    val rightIcon: Int
    val rightIconTint: Color
    // Mirrors the left mapping with the opposite outcome for codes 1 to 3. For example, code 2
    // gives left success with a check icon and right failure with a warning icon.
    val rightString = when (calibrationStatus) {
        1 -> {
            rightIconTint = WahooTheme.colors.warningMain
            rightIcon = R.drawable.ic_warning_outline
            stringResource(id = R.string.Right_pedal_failed)
        }
        2 -> {
            rightIconTint = WahooTheme.colors.warningMain
            rightIcon = R.drawable.ic_warning_outline
            stringResource(id = R.string.Right_pedal_failed)
        }
        3 -> {
            rightIconTint = WahooTheme.colors.successMain
            rightIcon = R.drawable.ic_checkmark_outline
            stringResource(id = R.string.Right_pedal_successful)
        }
        4 -> {
            rightIconTint = WahooTheme.colors.warningMain
            rightIcon = R.drawable.ic_warning_outline
            stringResource(id = R.string.Right_pedal_failed)
        }
        5 -> {
            rightIconTint = WahooTheme.colors.warningMain
            rightIcon = R.drawable.ic_warning_outline
            stringResource(id = R.string.Right_pedal_failed)
        }
        6 -> {
            rightIconTint = WahooTheme.colors.warningMain
            rightIcon = R.drawable.ic_warning_outline
            stringResource(id = R.string.Right_pedal_failed)
        }
        7 -> {
            rightIconTint = WahooTheme.colors.successMain
            rightIcon = R.drawable.ic_checkmark_outline
            stringResource(id = R.string.Right_pedal_successful)
        }
        else -> {
            rightIconTint = WahooTheme.colors.successMain
            rightIcon = 0
            ""
        }
    }

    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The tip card is placed above both pedal results and has bottom padding, so it appears
        // only when a tip string was chosen.
        if (tip != null) {
            WFCard(
                modifier = Modifier.padding(bottom = WahooTheme.dimens.verticalPaddingLg),
            ) {
                WFText(
                    modifier = Modifier.padding(
                        horizontal = WahooTheme.dimens.horizontalPadding,
                        vertical = WahooTheme.dimens.verticalPadding,
                    ),
                    text = tip,
                    textAlign = TextAlign.Center,
                )
            }
        }

        // The spacer follows the left image only when the image exists. On the right, the spacer
        // goes before the image, keeping the gap between the two results.
        if (leftIcon != 0) {
            Image(
                painter = painterResource(id = leftIcon),
                contentDescription = leftString,
                modifier = Modifier.size(WahooTheme.dimens.iconSizeMed),
                colorFilter = ColorFilter.tint(leftIconTint),
            )
            Spacer(modifier = Modifier.size(WahooTheme.dimens.listItemSpacing))
        }

        WFText(
            text = leftString,
            textAlign = TextAlign.Center,
            fontSize = WahooTheme.font.size.fontSizeMd,
            fontWeight = WahooTheme.font.weight.fontWeightsMedium,
        )

        if (rightIcon != 0) {
            Spacer(modifier = Modifier.size(WahooTheme.dimens.verticalPadding))
            Image(
                painter = painterResource(id = rightIcon),
                contentDescription = rightString,
                modifier = Modifier.size(WahooTheme.dimens.iconSizeMed),
                colorFilter = ColorFilter.tint(rightIconTint),
            )
        }

        Spacer(modifier = Modifier.size(WahooTheme.dimens.listItemSpacing))
        WFText(
            text = rightString,
            textAlign = TextAlign.Center,
            fontSize = WahooTheme.font.size.fontSizeMd,
            fontWeight = WahooTheme.font.weight.fontWeightsMedium,
        )

        // The weighted spacer takes the remaining height and pushes the button to the bottom of
        // the column.
        Spacer(modifier = modifier.weight(1f))

        WFButton(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(50),
            text = if (calibrationStatus == 7) {
                stringResource(R.string.Done)
            } else {
                stringResource(R.string.Try_again)
            },
            onClick = {
                if (calibrationStatus == 7) {
                    onBackPressed()
                } else {
                    model.startManualZeroCalibration()
                }
            },
        )
    }
}

/**
 * Combined success screen for when the per-pedal result does not apply. It shows the check icon, a
 * success label, and the torqueOffset carried by the Success status.
 */
@Composable
private fun CalibrationSuccessContent(
    modifier: Modifier = Modifier,
    status: WFManualZeroCalibrationViewModel.Status.Success,
    onBackPressed: () -> Unit,
) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {

        Spacer(modifier = modifier.weight(0.4f))

        Image(
            painter = painterResource(id = R.drawable.ic_checkmark_outline),
            contentDescription = stringResource(R.string.Calibration_successful),
            modifier = Modifier.size(WahooTheme.dimens.iconSizeMed),
            colorFilter = ColorFilter.tint(WahooTheme.colors.successMain),
        )

        Spacer(modifier = Modifier.size(WahooTheme.dimens.listItemSpacing))

        WFText(
            text = stringResource(R.string.Calibration_successful),
            fontSize = WahooTheme.font.size.fontSizeMd,
            fontWeight = WahooTheme.font.weight.fontWeightsMedium,
        )

        Spacer(modifier = Modifier.size(WahooTheme.dimens.listItemSpacing))

        // Renders as the localised Offset label, an equals sign and the offset value, for example
        // "Offset = 12" when torqueOffset is 12.
        WFText(
            text = "${stringResource(id = R.string.Offset)} = ${status.torqueOffset}",
            fontSize = WahooTheme.font.size.fontSizeMd,
            fontWeight = WahooTheme.font.weight.fontWeightsMedium,
        )

        Spacer(modifier = modifier.weight(0.6f))

        WFButton(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(50),
            text = stringResource(R.string.Done),
            onClick = { onBackPressed() },
        )
    }
}

/**
 * Combined failure screen. The code may be null, or may come from a run where the pair flag was
 * false. Only codes 3 to 6 add a tip.
 */
@Composable
private fun CalibrationFailedContent(
    modifier: Modifier = Modifier,
    model: WFManualZeroCalibrationViewModel,
    calibrationStatus: Int?,
) {
    // Codes 3 and 4 map to exceeds-torque, 5 to cannot-perform and 6 to sampling-error. Codes 1, 2
    // and 7, unknown codes and null give no tip, although the per-pedal screen gives tips for 1
    // and 2.
    val tip = when (calibrationStatus) {
        3 -> {
            stringResource(id = R.string.PowerPedals_calibration_result_ExceedsTorque)
        }
        4 -> {
            stringResource(id = R.string.PowerPedals_calibration_result_ExceedsTorque)
        }
        5 -> {
            stringResource(id = R.string.PowerPedals_calibration_result_CannotPerform)
        }
        6 -> {
            stringResource(id = R.string.PowerPedals_calibration_result_SamplingError)
        }
        else -> null
    }

    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {

        // With a tip, the card fills 40% of the column's maximum height in place of the top
        // spacer. Without one, a 0.4-weight spacer keeps the icon at the same relative position.
        if (tip != null) {
            WFCard(
                modifier = Modifier.fillMaxHeight(0.4f)
            ) {
                WFText(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            horizontal = WahooTheme.dimens.horizontalPadding,
                            vertical = WahooTheme.dimens.verticalPadding,
                        ),
                    text = tip,
                    color = WahooTheme.colors.textSecondary,
                    textAlign = TextAlign.Center,
                )
            }
        } else {
            Spacer(modifier = modifier.weight(0.4f))
        }

        Image(
            painter = painterResource(id = R.drawable.ic_close_outline),
            contentDescription = stringResource(R.string.Calibration_failed),
            modifier = Modifier.size(WahooTheme.dimens.iconSizeMed),
            colorFilter = ColorFilter.tint(WahooTheme.colors.errorMain),
        )

        Spacer(modifier = Modifier.size(WahooTheme.dimens.listItemSpacing))

        WFText(
            text = stringResource(R.string.Calibration_failed),
            textAlign = TextAlign.Center,
            fontSize = WahooTheme.font.size.fontSizeMd,
            fontWeight = WahooTheme.font.weight.fontWeightsMedium,
        )

        Spacer(modifier = modifier.weight(0.6f))

        // Retrying calls the same view-model method as the idle screen, so the flow returns to
        // Calibrating.
        WFButton(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(50),
            text = stringResource(R.string.Try_again),
            onClick = { model.startManualZeroCalibration() },
        )
    }
}

/**
 * Used both as the prefix of the view-model key and as the tag for the sensor request, so it links
 * the two per-screen resources.
 */
private const val TAG = "WFManualZeroCalibrationView"
