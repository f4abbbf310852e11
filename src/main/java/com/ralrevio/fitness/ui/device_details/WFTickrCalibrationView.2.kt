package com.ralrevio.fitness.ui.device_details

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.DefaultBackButton
import com.ralrevio.compose.ui.WFAlertDialog
import com.ralrevio.compose.ui.WFAnimatedContentPager
import com.ralrevio.compose.ui.WFCenterAlignedTopAppBar
import com.ralrevio.compose.ui.WFTopAppBarDefaults
import com.ralrevio.fitness.R
import com.ralrevio.fitness.viewmodel.WFTickrCalibrationViewModel

@Composable
private fun TopAppBar(
    modifier: Modifier = Modifier,
    model: WFTickrCalibrationViewModel,
    isModal: Boolean,
    isActive: Boolean,
    onBackPressed: () -> Unit
) {
    val state = model.state.collectAsState()
    val calibrationType = model.calibrationType.collectAsState()
    val isCalibrating = model.isCalibrating.collectAsState()
    // Remembered across recompositions, so the exit dialog stays open until a button or a
    // dismissal clears it.
    val showExitAlert = remember { mutableStateOf(false) }

    // System back is intercepted only while isActive. In pre-calibration it steps back to
    // selection instead of leaving, and during calibration it asks before cancelling.
    BackHandler(isActive) {
        when (state.value) {
            WFTickrCalibrationViewModel.State.PRE_CALIBRATION -> {
                model.setState(newState = WFTickrCalibrationViewModel.State.SELECTION)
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

    WFCenterAlignedTopAppBar(
        title = when (state.value) {
            WFTickrCalibrationViewModel.State.SELECTION -> {
                stringResource(id = R.string.Calibrate)
            }

            else -> {
                // Any calibration type other than INDOOR gets the outdoor title.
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
                DefaultBackButton(tintColor = tintColor)
            }
        },
        onNavigationButtonClick = {
            if (state.value == WFTickrCalibrationViewModel.State.PRE_CALIBRATION) {
                model.setState(newState = WFTickrCalibrationViewModel.State.SELECTION)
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

    if (showExitAlert.value) {
        // "Yes" sits in the cancel slot and is coloured as an error because it stops the running
        // calibration and leaves the screen. "Cancel" only closes the dialog, and calibration
        // carries on.
        WFAlertDialog(
            title = stringResource(id = R.string.calib_cancel_dlg_title),
            description = stringResource(id = R.string.calib_cancel_dlg_desc),
            cancelText = stringResource(id = R.string.Yes),
            cancelButtonColor = WahooTheme.colors.errorMain,
            onCancelSelected = {
                model.cancelCalibration()
                onBackPressed()
            },
            confirmText = stringResource(id = R.string.Cancel),
            onConfirmSelected = {
                showExitAlert.value = false
            },
            onDismissRequested = {
                showExitAlert.value = false
            }
        )
    }
}

@Composable
private fun MainContent(
    modifier: Modifier = Modifier,
    model: WFTickrCalibrationViewModel,
    isTabBarVisible: Boolean,
    onBackPressed: () -> Unit
) {
    val state = model.state.collectAsState()

    WFAnimatedContentPager(
        state = state.value,
        modifier = modifier
            .fillMaxSize()
            .padding(
                top = WahooTheme.dimens.verticalPadding,
                bottom = WahooTheme.dimens.verticalPadding + if (isTabBarVisible) 0.dp else WahooTheme.deviceSettings.navigationBarsHeightDp,
            )
    ) {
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
                // SELECTION and any state not listed above both show the selection screen.
                SelectionContent(model = model)
            }
        }
    }
}
