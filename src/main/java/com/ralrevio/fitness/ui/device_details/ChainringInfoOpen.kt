/*
 * Sets the shared chainring info flag to true. ChainringInfoButton calls this on tap.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.MutableState

internal fun ChainringInfoOpen(
    isShowingChainringInfo: MutableState<Boolean>
) {
    isShowingChainringInfo.value = true
}
