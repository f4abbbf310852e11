package com.ralrevio.fitness.ui.device_details

import androidx.compose.animation.Crossfade
import androidx.compose.animation.animateContentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

import com.ralrevio.connector.capabilities.SpinDown
import com.ralrevio.support.stdprocessors.StdSpinDownProcessor

/**
 * Fades between spindown cards when the processor state changes, and animates the size change when
 * cards differ in height.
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
                    // Passes the crossfade's own state so each frame renders the state it was
                    // built for.
                    ProgressStateContent(it, targetSpeedString, isMetricSpeedDistance, errorCode)
                }
            
}
