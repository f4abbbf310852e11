/*
 * Closes the join-Wi-Fi modal by clearing its visibility flag and resetting the ssid state to
 * null; the caller owns both state objects.
 */
package com.ralrevio.fitness.ui.quick_start

import androidx.compose.runtime.MutableState

internal class HideJoinWifiModal(
    private val showJoinWifiModal: MutableState<Boolean>,
    private val joinWifiSsid: MutableState<Int?>,
) : () -> Unit {
    override fun invoke() {
        showJoinWifiModal.value = false
        joinWifiSsid.value = null
    }
}
