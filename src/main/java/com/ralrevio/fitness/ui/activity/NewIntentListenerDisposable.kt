package com.ralrevio.fitness.ui.activity

import android.content.Intent
import androidx.compose.runtime.DisposableEffectResult
import androidx.core.util.Consumer

/**
 * DisposableEffect result; dispose must receive the same listener instance that was registered.
 */
class NewIntentListenerDisposable(
    private val activity: WFPlayrActivity,
    private val listener: Consumer<Intent>
) : DisposableEffectResult {
    // When the effect leaves the Composition, remove the observer
    override fun dispose() {
        activity.removeOnNewIntentListener(listener)
    }
}
