/*
 * A no-argument callback that closes a modal by setting its shared visibility state to false.
 */
package com.ralrevio.fitness.ui.device_management

import androidx.compose.runtime.MutableState

internal class DismissModalAction3(
    private val isShowingModal: MutableState<Boolean>,
) : Function0<Unit> {
    override operator fun invoke() {
        isShowingModal.value = false
    }
}
