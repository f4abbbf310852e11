/*
 * Sets the shared release-notes flag to true; HideReleaseNotesAction sets the same state back to
 * false.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.MutableState

internal class ShowReleaseNotesAction(
    private val showReleaseNotesState: MutableState<Boolean>,
) : (() -> Unit) {

    override fun invoke() {
        showReleaseNotesState.value = true
    }
}
