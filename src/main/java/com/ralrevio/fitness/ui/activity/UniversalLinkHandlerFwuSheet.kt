/*
 * Hides the universal-link handler sheet. Inside the callback passed to hide, it dismisses the
 * view model's modal and then starts WFFwuWifiActivity or WFFwuActivity for the sensor.
 */
package com.ralrevio.fitness.ui.activity

import androidx.activity.ComponentActivity
import com.ralrevio.compose.ui.WFModalBottomSheetDialogState
import com.ralrevio.fitness.utils.isFwuWifiOnly
import com.ralrevio.fitness.viewmodel.WFUniversalLinkHandlerViewModel
import com.ralrevio.support.stdsensors.StdSensor
import kotlinx.coroutines.CoroutineScope

class UniversalLinkHandlerFwuSheet(
    private val universalLinkHandlerSheetState: WFModalBottomSheetDialogState,
    private val scope: CoroutineScope,
    private val activity: ComponentActivity
) : (WFUniversalLinkHandlerViewModel, StdSensor) -> Unit {

    override fun invoke(vm: WFUniversalLinkHandlerViewModel, sensor: StdSensor) {
        universalLinkHandlerSheetState.hide(scope) {
            vm.dismissModal()
            // WFFwuWifiActivity is chosen when isFwuWifiOnly is true for the sensor, and
            // WFFwuActivity is used for every other sensor.
            if (sensor.isFwuWifiOnly()) {
                WFFwuWifiActivity.launch(activity, sensor, true)
            } else {
                WFFwuActivity.launch(activity, sensor, null, true, false)
            }
        }
    }

}
