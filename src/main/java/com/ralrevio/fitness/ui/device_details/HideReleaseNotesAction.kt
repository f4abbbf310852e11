/*
 * Sets the shared release-notes flag back to false, so whatever reads that state stops showing the
 * notes.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.MutableState

internal class HideReleaseNotesAction(
    private val showReleaseNotesState: MutableState<Boolean>,
) : (() -> Unit) {

    override fun invoke() {
        showReleaseNotesState.value = false
    }
}
