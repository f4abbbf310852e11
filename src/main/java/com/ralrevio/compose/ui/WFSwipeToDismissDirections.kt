/*
 * Computes which swipe directions are allowed: StartToEnd when the start config differs from
 * DefaultSwipeToDismissActionConfig, and EndToStart when the end config does.
 */
package com.ralrevio.compose.ui

import androidx.compose.material.DismissDirection

internal class WFSwipeToDismissDirections(
    private val startActionsConfig: WFSwipeToDismissActionConfig,
    private val endActionsConfig: WFSwipeToDismissActionConfig
) : () -> Set<DismissDirection> {
    /**
     * If both configs are the default, the set is empty.
     */
    override fun invoke() = mutableSetOf<DismissDirection>().apply {
        if (startActionsConfig != DefaultSwipeToDismissActionConfig) {
            add(DismissDirection.StartToEnd)
        }
        if (endActionsConfig != DefaultSwipeToDismissActionConfig) {
            add(DismissDirection.EndToStart)
        }
    }
}
