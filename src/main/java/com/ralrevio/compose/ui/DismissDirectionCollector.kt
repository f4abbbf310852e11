/*
 * Turns each emitted offset into a pending dismiss direction by comparing it with the width scaled
 * by each side's threshold fraction.
 */
package com.ralrevio.compose.ui

import androidx.compose.material.DismissDirection
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

// Maps the current swipe offset to the direction that would dismiss, or null below both thresholds.
internal class DismissDirectionCollector(
    private val width: Float,
    private val startActionsConfig: WFSwipeToDismissActionConfig,
    private val endActionsConfig: WFSwipeToDismissActionConfig,
    private val willDismissDirection: MutableState<DismissDirection?>,
) : FlowCollector<Float> {
    override suspend fun emit(value: Float) {
        val thresholdStartToEnd = width * startActionsConfig.threshold
        // End-to-start swipes give negative offsets, so this threshold is negated. For example,
        // width 400 with thresholds 0.5 gives 200 and -200, so 250 yields StartToEnd and -150
        // yields null.
        val thresholdEndToStart = -width * endActionsConfig.threshold
        when {
            // The comparisons are strict, so an offset exactly on a threshold counts as not
            // dismissing.
            value > thresholdStartToEnd -> willDismissDirection.value =
                DismissDirection.StartToEnd
            value < thresholdEndToStart -> willDismissDirection.value =
                DismissDirection.EndToStart
            else -> willDismissDirection.value = null
        }
    }
}
