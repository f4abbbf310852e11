package com.ralrevio.fitness.ui.view

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.ralrevio.compose.ui.WFAlertDialog
import com.ralrevio.fitness.R
import com.ralrevio.fitness.utils.WFSetUpGuideUtils
import com.ralrevio.support.stdsensors.StdSensor

@Composable
public fun WFDevicePairedDialog(
    modifier: Modifier = Modifier,
    sensor: StdSensor,
    onDismiss: () -> Unit,
    onBeginSetup: () -> Unit
) {
    // The context is read here because the setup-guide check needs it.
    val context = LocalContext.current

    // The dialog's cancel slot serves as the Begin setup button, so it calls onBeginSetup, while
    // OK and back press both call onDismiss.
    WFAlertDialog(
        modifier = modifier,
        title = stringResource(id = R.string.Sensor_successfully_paired_android, sensor.displayName),
        description = stringResource(id = R.string.Select_your_sensor_from_the_devices_tab_for_more_settings_and_features_android, sensor.displayName),
        confirmText = stringResource(id = R.string.OK),
        onConfirm = onDismiss,
        // The setup button is only offered for sensors that have a setup guide
        cancelText = if (WFSetUpGuideUtils.isSetupGuideSupported(context, sensor)) {
            stringResource(id = R.string.Begin_setup)
        } else {
            null
        },
        onCancel = onBeginSetup,
        onDismiss = onDismiss
    )
}
