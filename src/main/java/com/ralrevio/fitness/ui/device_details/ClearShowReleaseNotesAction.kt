/*
 * Invoking it sets the shared showReleaseNotes state to false, so composables reading that flag
 * recompose with it cleared.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.MutableState

internal class ClearShowReleaseNotesAction(
    private val showReleaseNotes: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        clearFlag()
    }

    private fun clearFlag() {
        showReleaseNotes.value = false
    }
}
