/*
 * Supplies the fractional threshold a swipe must pass to dismiss, picking the start or end
 * config's threshold by direction.
 */
package com.ralrevio.compose.ui

import androidx.compose.material.DismissDirection
import androidx.compose.material.FractionalThreshold
import androidx.compose.material.ThresholdConfig

internal class DismissThresholdSelector(
    private val startActionsConfig: WFSwipeToDismissActionConfig,
    private val endActionsConfig: WFSwipeToDismissActionConfig,
) : (DismissDirection) -> ThresholdConfig {
    /**
     * Every direction other than StartToEnd, which leaves EndToStart, takes the end config's
     * threshold.
     */
    override fun invoke(it: DismissDirection): ThresholdConfig =
        if (it == DismissDirection.StartToEnd)
            FractionalThreshold(startActionsConfig.threshold)
        else
            FractionalThreshold(endActionsConfig.threshold)
}
