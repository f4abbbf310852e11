/*
 * Renders the auto-calibration card inside a full-width column that has top padding. The nullable
 * setting is read during composition, so the card follows its changes. When the setting is null,
 * the outer column stays empty. Otherwise a switch shows the current value, with a secondary-text
 * description beneath it. Toggling sends the new value through the view model's powrlink
 * component. If that call returns false, an error snackbar is launched on the supplied scope
 * through the view state's scaffold.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFCard
import com.ralrevio.compose.ui.WFSnackBarType
import com.ralrevio.compose.ui.WFText
import com.ralrevio.compose.ui.WFTitleSwitchItem
import com.ralrevio.compose.ui.showSnackbar
import com.ralrevio.fitness.R
import com.ralrevio.fitness.ui.state.WFDeviceDetailsViewState
import com.ralrevio.fitness.viewmodel.WFSensorViewModel
import androidx.compose.material.SnackbarDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Auto-calibration switch and its description, shown only once the setting is known. */
@Stable
internal class PowrlinkVisibilityContent(
    private val isAutoCalibrationEnabled: State<Boolean?>,
    private val viewModel: WFSensorViewModel,
    private val scope: CoroutineScope,
    private val state: WFDeviceDetailsViewState,
) {
    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedVisibilityScope,
    ) {
        // The outer column is emitted with this width and top padding even when the card is
        // hidden, so the top padding stays in the layout.
        val modifier =
            Modifier
                .fillMaxWidth()
                .padding(top = WahooTheme.dimens.verticalPaddingXLg)
        // Reading value here subscribes this composable to the state, so any change recomposes it.
        // The local copy also lets the null check smart-cast it to Boolean.
        val isAutoCalibrationEnabled = isAutoCalibrationEnabled.value
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
        ) {
            if (isAutoCalibrationEnabled != null) {
                Column() {
                    WFCard() {
                        WFTitleSwitchItem(
                            title =
                                stringResource(
                                    R.string.PowrlinkZero_Autocalibration,
                                ),
                            checked = isAutoCalibrationEnabled,
                            onCheckedChange = { enabled ->
                                val success =
                                    viewModel.powrlink.sendAutoCalibrationEnabled(
                                        enabled,
                                    )
                                // Report a command that could not be sent to the device
                                if (!success) {
                                    // The change callback is not a suspend context, so the
                                    // snackbar call runs in a coroutine on the scope passed in.
                                    scope.launch() {
                                        // A failed send only produces this message. The switch's
                                        // checked value still comes from the state, so the switch
                                        // does not flip unless that state changes.
                                        state.scaffoldState.snackbarHostState.showSnackbar(
                                            title = "Failed to send command",
                                            type = WFSnackBarType.ERROR,
                                            duration = SnackbarDuration.Short,
                                        )
                                    }
                                }
                            },
                        )
                    }
                    // The description sits below the card in the inner column, indented by the
                    // theme's horizontal padding, with a fixed 5 dp gap above it.
                    WFText(
                        text =
                            stringResource(
                                R.string.PowrlinkZero_AutoCalibration_Desc,
                            ),
                        fontWeight = WahooTheme.font.weight.fontWeightsMedium,
                        fontSize = WahooTheme.font.size.fontSizeSm,
                        color = WahooTheme.colors.textSecondary,
                        modifier =
                            Modifier.padding(
                                start = WahooTheme.dimens.horizontalPadding,
                                top = 5.dp,
                            ),
                    )
                }
            }
        }
    }
}
