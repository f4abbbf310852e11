/*
 * Chooses the spindown card's icon, title and description from the processor's current state. The
 * pedaling states show the target speed in kph or mph, SPINDN asks the rider to stop, COMPLETE
 * shows a success-colored check, and FAILED maps the error code to a message; any other state
 * draws nothing.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource

import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.connector.capabilities.SpinDown
import com.ralrevio.fitness.R
import com.ralrevio.support.stdprocessors.StdSpinDownProcessor

@Composable
internal fun ProgressStateContent(
    newState: StdSpinDownProcessor.State,
    targetSpeedString: State<String>,
    isMetricSpeedDistance: State<Boolean>,
    errorCode: State<SpinDown.ErrorCode?>
) {
        // Enables the crossfade content to change based on the state
                when (newState) {
                    // REQUESTED and SPINUP share the start-pedaling card; reading the State values
                    // here makes the card recompose when the target speed or unit preference
                    // changes. For example, a target of "30" with metric on fills the template
                    // with "30" and the kph string.
                    StdSpinDownProcessor.State.REQUESTED, StdSpinDownProcessor.State.SPINUP -> CardContent(
                        title = stringResource(R.string.Spindown_start_pedaling),
                        description = stringResource(
                            R.string.Spindown_process_desc,
                            targetSpeedString.value,
                            if (isMetricSpeedDistance.value) stringResource(R.string.kph)
                            else stringResource(R.string.mph)
                        )
                    )
                    // The stop-pedaling text takes no format arguments, so no speed is shown.
                    StdSpinDownProcessor.State.SPINDN -> CardContent(
                        title = stringResource(R.string.Spindown_stop_pedaling),
                        description = stringResource(R.string.Spindown_stop_pedaling_desc)
                    )
                    // No description is supplied for the success card.
                    StdSpinDownProcessor.State.COMPLETE -> CardContent(
                        icon = R.drawable.ic_checkmark_outline,
                        iconColor = WahooTheme.colors.successMain,
                        title = stringResource(R.string.kickr_spindown_complete_sentence_cased),
                        description = null
                    )

                    StdSpinDownProcessor.State.FAILED -> {
                        // Only CONTINUED_SPEEDUP_DURING_SPINDOWN gets its own message; the listed
                        // timeout and connection codes, any other code and a null code all get the
                        // unexpected-failure text.
                        val errorText = when (errorCode.value) {
                            SpinDown.ErrorCode.CONTINUED_SPEEDUP_DURING_SPINDOWN -> {
                                stringResource(R.string.str_spindown_summary_desc_fail_spindown)
                            }
                            SpinDown.ErrorCode.CONNECTION_ERROR,
                            SpinDown.ErrorCode.WAIT_TARGET_SPEED_TIMEOUT,
                            SpinDown.ErrorCode.SPIN_UP_TIMEOUT,
                            SpinDown.ErrorCode.SPIN_DOWN_TIMEOUT -> stringResource(R.string.str_spindown_summary_desc_fail_unexpected)
                            else -> stringResource(R.string.str_spindown_summary_desc_fail_unexpected)
                        }

                        // The title joins the two failed lines with one space into a single
                        // string.
                        CardContent(
                            icon = R.drawable.ic_close_outline,
                            iconColor = WahooTheme.colors.errorMain,
                            title = "${stringResource(R.string.Spindown_failed_LINE_1)} ${
                                stringResource(
                                    R.string.Spindown_failed_LINE_2
                                )
                            }",
                            description = errorText
                        )
                    }

                    else -> {}
                }
            
}
