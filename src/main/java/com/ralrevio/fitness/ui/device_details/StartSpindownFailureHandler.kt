package com.ralrevio.fitness.ui.device_details

import com.ralrevio.common.log.Log

/**
 * Logs the failure and returns to the prior screen.
 */
internal class StartSpindownFailureHandler(private val onBackPressed: () -> Unit) : () -> Unit {
    override fun invoke() {
        Log.e("WFSpindownAdvancedView", "startSpindown startSpindown FAILED")
        // Logged first, so the failure is recorded even if navigating back throws.
        onBackPressed()
    }
}
