package com.ralrevio.fitness.ui.view

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import com.ralrevio.mfe.settings.SettingsManager
import com.ralrevio.mfe.settings.model.event.SettingsChangeAvatarStatus

/**
 * Reports the Change Avatar dialogue as cancelled when it is disposed without an option having
 * been selected.
 *
 * @property didSelectOption mutable state which is `true` once an option has been selected.
 * Otherwise, once this object is disposed, this is interpreted as the user dismissing the dialogue
 */
class ChangeAvatarDisposable(
    private val settingsManager: SettingsManager,
    private val didSelectOption: MutableState<Boolean>
) : DisposableEffectResult {
    /**
     * Compose calls this when the effect leaves composition. The flag must be set before then, or
     * a cancelled status is also sent after a choice.
     */
    override fun dispose() {
        if(!didSelectOption.value) {
            settingsManager.sendChangeAvatarStatus(SettingsChangeAvatarStatus.cancelled)
        }
    }
}
