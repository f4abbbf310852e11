/*
 * Renders a spin-down progress card that cross-fades to a new card whenever the observed run state
 * changes. The private class is a composable function object for the advanced run. It maps each
 * active phase to a fixed title and description pair. Any other state shows either a failure card
 * chosen by error code or a success summary built from both brake results and the brake factor,
 * with numbers formatted through the view model. The internal function does the same cross-fade
 * for the standard processor but hands each state to ProgressStateContent.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.Crossfade
import androidx.compose.animation.animateContentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.connector.capabilities.SpinDown
import com.ralrevio.connector.capabilities.SpinDownAdvanced
import com.ralrevio.fitness.R
import com.ralrevio.fitness.viewmodel.WFSpindownAdvancedViewModel
import com.ralrevio.support.stdprocessors.StdSpinDownProcessor

/**
 * All inputs are State holders, so reading value inside invoke makes the card recompose when they
 * change. In the summary, brakeOffResult fills the phase-one section and brakeOnResult the
 * phase-two section, each with a time and a temperature passed through formatDF1. brakeFactor
 * appears only on the last line, through formatDF2.
 */
private class ProgressCrossfadeContent(
    private val state: State<SpinDownAdvanced.State>,
    private val animatedVisibilityScope: AnimatedVisibilityScope,
    private val failedError: State<SpinDownAdvanced.ErrorCode?>,
    private val brakeOnResult: State<SpinDownAdvanced.SpinDownResult?>,
    private val brakeOffResult: State<SpinDownAdvanced.SpinDownResult?>,
    private val viewModel: WFSpindownAdvancedViewModel,
    private val brakeFactor: State<Double>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        with(animatedVisibilityScope) {
            // Animating content size lets the card grow or shrink smoothly when heights differ,
            // such as the multi-line summary replacing a two-line phase card.
            val modifier = Modifier.animateContentSize()
            // During a fade, Crossfade invokes the lambda for both the outgoing and the incoming
            // target. The when therefore switches on the lambda parameter, which shadows the state
            // field, rather than on state.value.
            Crossfade(
                targetState = state.value,
                modifier = modifier,
                label = ""
            ) { state ->
                when (state) {
                    // Brake-off phases share the phase-one title and brake-on phases the phase-two
                    // title. Spin-up and spin-down within a phase differ only in description:
                    // BRAKE_ON_SPINUP, for example, gives the phase-two title with the spin-up
                    // text.
                    SpinDownAdvanced.State.BRAKE_OFF_SPINDOWN -> {
                        CardContent(
                            title = stringResource(id = R.string.str_spindown_advanced_phase_spindown_one),
                            description = stringResource(id = R.string.str_spindown_advanced_fragment_desc_spindown)
                        )
                    }

                    SpinDownAdvanced.State.BRAKE_OFF_SPINUP -> {
                        CardContent(
                            title = stringResource(id = R.string.str_spindown_advanced_phase_spindown_one),
                            description = stringResource(id = R.string.str_spindown_advanced_fragment_desc_spinup)
                        )
                    }

                    SpinDownAdvanced.State.BRAKE_ON_SPINDOWN -> {
                        CardContent(
                            title = stringResource(id = R.string.str_spindown_advanced_phase_spindown_two),
                            description = stringResource(id = R.string.str_spindown_advanced_fragment_desc_spindown)
                        )
                    }

                    SpinDownAdvanced.State.BRAKE_ON_SPINUP -> {
                        CardContent(
                            title = stringResource(id = R.string.str_spindown_advanced_phase_spindown_two),
                            description = stringResource(id = R.string.str_spindown_advanced_fragment_desc_spinup)
                        )
                    }

                    // Finalizing has its own title and description, independent of brake phase.
                    SpinDownAdvanced.State.FINALIZING -> {
                        CardContent(
                            title = stringResource(id = R.string.str_spindown_advanced_phase_finalizing),
                            description = stringResource(id = R.string.str_spindown_advanced_fragment_desc_finalizing)
                        )
                    }

                    // Warm-up likewise has its own pair; these six states are the only ones given
                    // phase cards.
                    SpinDownAdvanced.State.WARMING_UP -> {
                        CardContent(
                            title = stringResource(id = R.string.str_spindown_advanced_phase_warmup),
                            description = stringResource(id = R.string.str_spindown_advanced_fragment_desc_warmup)
                        )
                    }

                    else -> {
                        // Every state not matched above lands here. A recorded error wins over any
                        // results, giving a warning icon, the error colour and a failure title.
                        // Without an error, the fallback after the elvis operator renders the
                        // summary only when both results are non-null. If either is still null,
                        // nothing is emitted and the crossfade shows empty content for that state.
                        failedError.value?.let { error ->
                            CardContent(
                                icon = R.drawable.ic_warning_outline,
                                iconColor = WahooTheme.colors.errorMain,
                                title = stringResource(id = R.string.str_spindown_popup_fail),
                                description = when (error) {
                                    // Failures to get data or to start warm-up share the
                                    // unexpected-failure description.
                                    SpinDownAdvanced.ErrorCode.KICKR_NOT_PROVIDING_DATA,
                                    SpinDownAdvanced.ErrorCode.START_WARMUP_REQUEST_FAILED,
                                    SpinDownAdvanced.ErrorCode.START_WARMUP_RSP_TIMEOUT,
                                    SpinDownAdvanced.ErrorCode.START_WARMUP_RSP_FAILED ->
                                        stringResource(id = R.string.str_spindown_summary_desc_fail_unexpected)

                                    // These seven timeout codes share the timeout text.
                                    // START_WARMUP_RSP_TIMEOUT is not among them and falls in the
                                    // unexpected group above.
                                    SpinDownAdvanced.ErrorCode.START_BRAKE_OFF_RSP_TIMEOUT,
                                    SpinDownAdvanced.ErrorCode.START_BRAKE_ON_RSP_TIMEOUT,
                                    SpinDownAdvanced.ErrorCode.SET_BRAKE_STRENGTH_RSP_TIMEOUT,
                                    SpinDownAdvanced.ErrorCode.BRAKE_OFF_SPINUP_TIMEOUT,
                                    SpinDownAdvanced.ErrorCode.BRAKE_ON_SPINUP_TIMEOUT,
                                    SpinDownAdvanced.ErrorCode.BRAKE_OFF_SPINDOWN_TIMEOUT,
                                    SpinDownAdvanced.ErrorCode.BRAKE_ON_SPINDOWN_TIMEOUT ->
                                        stringResource(id = R.string.str_spindown_summary_desc_fail_timeout)

                                    // Speed still rising while a spin-down is being measured gets
                                    // its own spin-down failure text.
                                    SpinDownAdvanced.ErrorCode.CONTINUED_SPEEDUP_DURING_SPINDOWN ->
                                        stringResource(id = R.string.str_spindown_summary_desc_fail_spindown)

                                    // An aborted run has its own text; any code not listed in
                                    // these groups falls to the generic failure description.
                                    SpinDownAdvanced.ErrorCode.ABORTED ->
                                        stringResource(id = R.string.str_spindown_summary_desc_fail_aborted)

                                    else ->
                                        stringResource(id = R.string.str_spindown_summary_desc_fail)

                                }
                            )
                        } ?: let {
                            // No error: show the summary once both phases have a result
                            brakeOnResult.value?.let { brakeOnValue ->
                                brakeOffResult.value?.let { brakeOffValue ->
                                    CardContent(
                                        icon = R.drawable.ic_checkmark_outline,
                                        iconColor = WahooTheme.colors.successMain,
                                        title = stringResource(id = R.string.str_spindown_popup_ok),
                                        description = stringResource(id = R.string.str_spindown_advanced_phase_spindown_one) + "\n" +
                                                stringResource(id = R.string.str_spindown_result_time) + ": " + viewModel.formatDF1(brakeOffValue.resultTime.toDouble()) + " " +
                                                stringResource(id = R.string.str_spindown_result_time_units) + "\n" +
                                                stringResource(id = R.string.str_spindown_result_temp) + ": " + viewModel.formatDF1(brakeOffValue.resultTemp.toDouble()) + " " +
                                                stringResource(id = R.string.str_spindown_result_temp_units) + "\n" + "\n" +
                                                stringResource(id = R.string.str_spindown_advanced_phase_spindown_two) + "\n" +
                                                stringResource(id = R.string.str_spindown_result_time) + ": " + viewModel.formatDF1(brakeOnValue.resultTime.toDouble()) + " " +
                                                stringResource(id = R.string.str_spindown_result_time_units) + "\n" +
                                                stringResource(id = R.string.str_spindown_result_temp) + ": " + viewModel.formatDF1(brakeOnValue.resultTemp.toDouble()) + " " +
                                                stringResource(id = R.string.str_spindown_result_temp_units) + "\n" + "\n" +
                                                stringResource(id = R.string.str_spindown_advanced_bf) + ": " + viewModel.formatDF2(
                                            brakeFactor.value
                                        )
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Standard spin-down variant with the same crossfade and size animation. Per-state content is
 * delegated to ProgressStateContent. The target speed text, the unit flag and the error code pass
 * through as State holders, so that function reads their current values.
 */
@Composable
internal fun ProgressCrossfadeContent(
    state: State<StdSpinDownProcessor.State>,
    targetSpeedString: State<String>,
    isMetricSpeedDistance: State<Boolean>,
    errorCode: State<SpinDown.ErrorCode?>
) {
    Crossfade(
        // Enables the crossfade content to change based on the state
        targetState = state.value,
        modifier = Modifier.animateContentSize(),
        label = ""
    ) {
        // The lambda argument is the state for the frame being drawn, possibly the outgoing one
        // mid-fade, so it is passed instead of state.value.
        ProgressStateContent(it, targetSpeedString, isMetricSpeedDistance, errorCode)
    }
}
