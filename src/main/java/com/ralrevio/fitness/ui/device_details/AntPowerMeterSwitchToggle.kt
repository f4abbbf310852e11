/*
 * Handles the ANT power meter switch: turning it on only opens a modal by setting the shared flag,
 * while turning it off sends two trainer config commands straight away.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.MutableState
import com.ralrevio.connector.capabilities.KickrCfg
import com.ralrevio.fitness.viewmodel.WFSensorViewModel

internal class AntPowerMeterSwitchToggle(
    private val viewModel: WFSensorViewModel,
    private val isShowingControlWPowerMeterModal: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        if (enabled) {
            isShowingControlWPowerMeterModal.value = true
        } else {
            // The external ANT device id is set to 0 first, and then REGULATE_POWER_FROM_ANT is
            // disabled.
            viewModel.kickrCfg.setExternalAntDeviceId(0)
            viewModel.kickrCfg.setKickrFeatureEnabled(
                KickrCfg.KickrFeature.REGULATE_POWER_FROM_ANT,
                false
            )
        }
    }
}
