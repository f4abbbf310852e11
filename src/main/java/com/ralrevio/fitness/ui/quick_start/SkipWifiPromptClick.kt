/*
 * Click handler that raises the skip-Wi-Fi prompt by setting its shared state to true; nothing
 * here sets it back to false.
 */
package com.ralrevio.fitness.ui.quick_start

import androidx.compose.runtime.MutableState

private class SkipWifiPromptClick(
    private val showSkipWifiPrompt: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showSkipWifiPrompt.value = true
    }
}
