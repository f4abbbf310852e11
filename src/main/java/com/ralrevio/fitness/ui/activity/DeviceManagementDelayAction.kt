/*
 * Waits 750 ms, then sets the shared device-management flag; cancellation during the wait leaves
 * it unset.
 */
package com.ralrevio.fitness.ui.activity

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

class DeviceManagementDelayAction(
    private val isShowingDeviceManagement: MutableState<Boolean>,
) {
    suspend operator fun invoke() {
        delay(750L)
        isShowingDeviceManagement.value = true
    }
}
