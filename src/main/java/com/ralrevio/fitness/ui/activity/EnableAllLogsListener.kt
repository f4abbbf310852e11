package com.ralrevio.fitness.ui.activity

import androidx.compose.runtime.MutableState

import com.ralrevio.connector.util.Features

/**
 * The listener for enabling all logs
 */
class EnableAllLogsListener constructor(
    private val isAllLogsEnabled: MutableState<Boolean>,
) : Function1<Boolean, Unit> {
    /**
     * Enables or disables all logs under the WFDeveloperActivity tag and mirrors that in the switch state.
     */
    override operator fun invoke(enabled: Boolean) {
        Features.enableAllLogs("WFDeveloperActivity", enabled)
        isAllLogsEnabled.value = enabled
    }
}
