/*
 * Takes a Boolean and ignores it, then asks the sheet state to hide within the given coroutine
 * scope. It passes a HideJoinWifiModal built from the same two states as the callback, which
 * clears the modal flag and the ssid.
 */
package com.ralrevio.fitness.ui.quick_start

import androidx.compose.runtime.MutableState
import com.ralrevio.compose.ui.WFModalBottomSheetDialogState
import kotlinx.coroutines.CoroutineScope

private class HideJoinWifiSheet(
    private val sheetState: WFModalBottomSheetDialogState,
    private val scope: CoroutineScope,
    private val showJoinWifiModal: MutableState<Boolean>,
    private val joinWifiSsid: MutableState<Int?>,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        // A fresh HideJoinWifiModal is made on every call, but it wraps the same state objects, so
        // the reset it performs is the same each time.
        sheetState.hide(scope, HideJoinWifiModal(showJoinWifiModal, joinWifiSsid))
    }
}
