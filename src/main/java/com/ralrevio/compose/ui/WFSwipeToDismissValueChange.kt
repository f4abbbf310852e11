/*
 * Decides whether a swipe-to-dismiss state change is accepted by matching the target value against
 * the direction stored in the shared willDismissDirection state, then running that side's
 * onDismiss and returning its stayDismissed.
 */
package com.ralrevio.compose.ui

import androidx.compose.material.DismissDirection
import androidx.compose.material.DismissValue
import androidx.compose.runtime.MutableState

internal class WFSwipeToDismissValueChange(
    private val startActionsConfig: WFSwipeToDismissActionConfig,
    private val endActionsConfig: WFSwipeToDismissActionConfig,
    private val willDismissDirection: MutableState<DismissDirection?>
) : (DismissValue) -> Boolean {
    /**
     * A null or mismatched willDismissDirection rejects the change without calling any onDismiss.
     */
    override fun invoke(it: DismissValue): Boolean = when {
        willDismissDirection.value == DismissDirection.StartToEnd &&
            it == DismissValue.DismissedToEnd -> {
            // onDismiss runs even when stayDismissed is false.
            startActionsConfig.onDismiss()
            startActionsConfig.stayDismissed
        }
        willDismissDirection.value == DismissDirection.EndToStart &&
            it == DismissValue.DismissedToStart -> {
            endActionsConfig.onDismiss()
            endActionsConfig.stayDismissed
        }
        else -> false
    }
}
