/*
 * Closes the chainring info when invoked as a no-argument callback by setting the shared
 * isShowingChainringInfo state to false.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.MutableState

internal class DismissChainringInfo(
    private val isShowingChainringInfo: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        isShowingChainringInfo.value = false
    }
}
