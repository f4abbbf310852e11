/*
 * A no-argument callback that hides the battery optimization prompt by setting its shared flag to
 * false.
 */
package com.ralrevio.fitness.ui.activity

import androidx.compose.runtime.MutableState

internal class ContentViewBatteryOptimizationCancel(
    private val isShowingBatteryOptimizationPrompt: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        isShowingBatteryOptimizationPrompt.value = false
    }
}
