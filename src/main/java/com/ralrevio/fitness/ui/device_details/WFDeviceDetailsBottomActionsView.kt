/*
 * Builds the bottom of a sensor details screen as a column with a spindown button and a manual
 * zero calibration button, each shown only while view model state allows, followed by a forget
 * button. Each conditional button collects StateFlows from WFSensorViewModel through
 * collectAsState, so its visibility is recomputed on each emission, and passes a small action
 * object to onClick. Forgetting works through a local flag: the button sets it, every dialog
 * outcome clears it, and only confirming leads to unpairing and navigating up. A firmware version
 * label and a Tickr calibrate button are built the same way.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign

import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFAlertDialog
import com.ralrevio.compose.ui.WFAnimatedVisibility
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFButtonStyle
import com.ralrevio.compose.ui.WFText
import com.ralrevio.compose.util.LocalActivity
import com.ralrevio.connector.HardwareConnectorEnums
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.crux.data_types.CruxAppProfileType
import com.ralrevio.fitness.R
import com.ralrevio.fitness.ui.activity.WFSpindownAdvancedActivity
import com.ralrevio.fitness.utils.WFSensorQueryUtils
import com.ralrevio.fitness.viewmodel.WFSensorViewModel
import com.ralrevio.support.database.StdCfgApp

/**
 * onNavigateUp runs only after viewModel.unpairSensor has been called, so the details screen is
 * left once the sensor has been removed.
 */
@Composable
fun WFDeviceDetailsBottomActionsView(
    modifier: Modifier = Modifier,
    viewModel: WFSensorViewModel,
    onNavigateUp: () -> Unit,
) {
    // Kept with remember so the confirmation dialog stays open across recompositions until one of
    // the dialog callbacks resets the flag.
    var isForgettingSensor by remember { mutableStateOf(false) }

    Column(
        modifier = modifier.padding(top = WahooTheme.dimens.verticalPaddingXLg),
        verticalArrangement = Arrangement.spacedBy(WahooTheme.dimens.verticalPadding),
        horizontalAlignment = Alignment.Start,
    ) {
        SpindownContent(viewModel = viewModel)
        PowrlinkCalibrateContent(viewModel = viewModel)
        // Both this label and the dialog title branch on WFSensorQueryUtils.isDevice, so the
        // device or sensor wording stays consistent between them.
        WFButton(
            modifier = Modifier.fillMaxWidth(),
            text = if (WFSensorQueryUtils.isDevice(viewModel.sensor))
                stringResource(R.string.Forget_device)
            else
                stringResource(R.string.Forget_sensor),
            style = WFButtonStyle.FLAT_BORDERED_DESTRUCTIVE,
            shape = RoundedCornerShape(50),
            onClick = { isForgettingSensor = true },
        )
    }

    if (isForgettingSensor) {
        // Confirm, cancel and dismiss all reset isForgettingSensor, but unpairing happens only
        // after confirming, and it waits for onConfirmAnimationComplete rather than running in
        // onConfirm.
        WFAlertDialog(
            title = if (WFSensorQueryUtils.isDevice(viewModel.sensor))
                stringResource(R.string.Forget_device_question)
            else
                stringResource(R.string.Forget_sensor_question),
            cancelText = stringResource(R.string.Cancel),
            confirmTextColor = WahooTheme.colors.errorMain,
            onDismiss = { isForgettingSensor = false },
            onCancel = { isForgettingSensor = false },
            confirmText = stringResource(R.string.Forget),
            onConfirm = { isForgettingSensor = false },
            // Unpairs the sensor and leaves the details screen once the removal is confirmed
            onConfirmAnimationComplete = {
                viewModel.unpairSensor()
                onNavigateUp()
            },
        )
    }
}

/**
 * Shows the spindown button while viewModel.spindown.supported is true and hosts the warning
 * dialog that SpindownAction can request.
 */
@Composable
private fun SpindownContent(
    modifier: Modifier = Modifier,
    viewModel: WFSensorViewModel,
) {
    val context = LocalContext.current
    val activity = LocalActivity.current
    val supported by viewModel.spindown.supported.collectAsState()
    // Passed to SpindownAction as a MutableState so the action can open the dialog; remember keeps
    // it across recompositions.
    val showKickr14UsingSgDialog = remember { mutableStateOf(false) }

    WFAnimatedVisibility(visible = supported, modifier = modifier) {
        // A new SpindownAction is created on each recomposition of this block, but it reads the
        // sensor and spindown state only when it is clicked.
        WFButton(
            modifier = Modifier.fillMaxWidth(),
            text = stringResource(R.string.Perform_spindown),
            style = WFButtonStyle.FLAT_BORDERED,
            shape = RoundedCornerShape(50),
            onClick = SpindownAction(viewModel, context, activity, showKickr14UsingSgDialog),
        )
    }

    // Confirming skips the basic spindown and opens the advanced screen directly; cancelling or
    // dismissing only closes the dialog.
    if (showKickr14UsingSgDialog.value) {
        WFAlertDialog(
            title = stringResource(R.string.str_spindown_advanced_fragment_title),
            description = stringResource(R.string.advanced_spindown_warning_straingauge),
            confirmText = stringResource(R.string.Yes),
            onDismiss = { showKickr14UsingSgDialog.value = false },
            onCancel = { showKickr14UsingSgDialog.value = false },
            onConfirm = {
                showKickr14UsingSgDialog.value = false
                WFSpindownAdvancedActivity.launch(activity, viewModel.sensor)
            },
        )
    }
}

/**
 * Shows the firmware version with a suffix chosen by isFirmwareUpgradeRequired, and hides the
 * label while the version string is empty.
 */
@Composable
private fun FirmwareVersionContent(
    modifier: Modifier = Modifier,
    viewModel: WFSensorViewModel,
) {
    val firmwareVersion by viewModel.info.firmwareVersion.collectAsState()
    val isFirmwareUpgradeRequired by viewModel.info.isFirmwareUpgradeRequired.collectAsState()
    WFAnimatedVisibility(
        visible = firmwareVersion.isNotEmpty(),
        modifier = modifier,
    ) {
        // For example, version 1.2.3 with an upgrade required renders as v1.2.3 followed by the
        // Settings_Old string in parentheses.
        WFText(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = WahooTheme.dimens.verticalPadding),
            text = "v$firmwareVersion (${
                stringResource(
                    if (isFirmwareUpgradeRequired) R.string.Settings_Old else R.string.Settings_Latest
                )
            })",
            color = WahooTheme.colors.textSecondary,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Shows the calibrate button only while the sensor is connected and the calibration processor has
 * run; WAHOO_TICKR_X sensors also need a dev app profile.
 */
@Composable
private fun TickrCalibrateContent(
    modifier: Modifier = Modifier,
    viewModel: WFSensorViewModel,
) {
    val activity = LocalActivity.current
    val hasRunCalibrationProcessor by viewModel.runCalibration.hasRunCalibrationProcessor.collectAsState()
    val connectionState by viewModel.info.connectionState.collectAsState()

    // For instance, a connected WAHOO_TICKR_X sensor whose processor has run stays hidden unless
    // CruxAppProfileType.isDev accepts StdCfgApp.getAppProfile(null).
    WFAnimatedVisibility(
        visible =
        (viewModel.sensor.productType != ProductType.WAHOO_TICKR_X ||
                CruxAppProfileType.isDev(StdCfgApp.getAppProfile(null)))
                && connectionState == HardwareConnectorEnums.SensorConnectionState.CONNECTED
                && hasRunCalibrationProcessor,
        modifier = modifier,
    ) {
        WFButton(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = WahooTheme.dimens.verticalPadding),
            text = stringResource(R.string.Calibrate),
            style = WFButtonStyle.FLAT_BORDERED,
            shape = RoundedCornerShape(50),
            onClick = TickrCalibrateAction(activity, viewModel),
        )
    }
}

/**
 * Shows the manual zero calibration button when manual zero is supported and a right pedal exists;
 * a paired right pedal must also be connected, while an unpaired one does not block the button.
 */
@Composable
private fun PowrlinkCalibrateContent(
    modifier: Modifier = Modifier,
    viewModel: WFSensorViewModel,
) {
    val activity = LocalActivity.current
    val rightPedal by viewModel.powrlink.rightPedal.collectAsState()
    val isRightPedalPaired by viewModel.powrlink.isRightPedalPaired.collectAsState()
    val rightPedalConnectionState by viewModel.powrlink.rightPedalConnectionState.collectAsState()

    WFAnimatedVisibility(
        visible = viewModel.powrlink.isSupportsManualZero.collectAsState().value
                && rightPedal != null
                && (!isRightPedalPaired
                || rightPedalConnectionState == HardwareConnectorEnums.SensorConnectionState.CONNECTED),
        modifier = modifier,
    ) {
        WFButton(
            modifier = Modifier
                .fillMaxWidth(),
            text = stringResource(R.string.Calibrate),
            style = WFButtonStyle.FLAT_BORDERED,
            shape = RoundedCornerShape(50),
            onClick = PowrlinkCalibrateAction(activity, viewModel),
        )
    }
}
