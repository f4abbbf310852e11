/*
 * A no-argument callback that closes device management by setting both its initial flag and its
 * showing flag to false.
 */
package com.ralrevio.fitness.ui.activity

import androidx.compose.runtime.MutableState

internal class ContentViewDeviceManagementDismiss(
    private val isShowingDeviceManagementInitial: MutableState<Boolean>,
    private val isShowingDeviceManagement: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        isShowingDeviceManagementInitial.value = false
        isShowingDeviceManagement.value = false
    }
}
