/*
 * Clears the shared flag that controls the cassette range selection.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.MutableState

private fun CassetteRangeDismiss(
    isShowingRangeSelection: MutableState<Boolean>
) {
    isShowingRangeSelection.value = false
}
