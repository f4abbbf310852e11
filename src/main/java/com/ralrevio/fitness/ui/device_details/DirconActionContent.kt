/*
 * Shows a full-width divider followed by a padded, full-width firmware update button for a Dircon
 * device. The button's click is handled by a DirconFwuLaunchAction built from the same activity,
 * dialog flag, remote sensor state and sensor view model, so this composable only lays out and
 * wires the action.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.activity.ComponentActivity
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFFwuButton
import com.ralrevio.compose.ui.WFDivider
import com.ralrevio.fitness.viewmodel.WFSensorViewModel
import com.ralrevio.support.stdprocessors.StdRemoteSensor

/** Dircon Action Content Composable * */
@Composable
internal fun AnimatedVisibilityScope.DirconActionContent(
    activity: ComponentActivity,
    showBluetoothDialog: MutableState<Boolean>,
    dirconRemoteSensor: State<StdRemoteSensor?>,
    viewModel: WFSensorViewModel,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
    ) {
        WFDivider()
        // A new DirconFwuLaunchAction is built on each recomposition. It reads
        // dirconRemoteSensor.value and viewModel.sensor only when clicked, so the latest values
        // are used.
        WFFwuButton(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = WahooTheme.dimens.horizontalPadding,
                    top = WahooTheme.dimens.verticalPadding,
                    end = WahooTheme.dimens.horizontalPadding,
                    bottom = WahooTheme.dimens.verticalPadding,
                ),
            onClick = DirconFwuLaunchAction(activity, showBluetoothDialog, dirconRemoteSensor, viewModel),
        )
    }
}
