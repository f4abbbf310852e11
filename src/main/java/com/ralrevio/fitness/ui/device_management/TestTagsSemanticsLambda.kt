package com.ralrevio.fitness.ui.device_management

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.testTagsAsResourceId

/**
 * Lambda to set test tags as resource ID
 */
internal object TestTagsSemanticsLambda : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        // Exposes Compose test tags as resource IDs, so UiAutomator tests can find them.
        semantics.testTagsAsResourceId = true
    }
}
