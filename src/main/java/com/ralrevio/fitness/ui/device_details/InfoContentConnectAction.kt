/*
 * Click handler for the connect action on the device details screen, with three outcomes set by
 * product type and connectivity. When the sensor's product type reports isElemnt(), it hands off
 * to WFIntentLauncher.launchBACA. Otherwise it checks the network first, then either opens
 * WFSetUpGuideActivity or shows an error snackbar through the shared view state.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.activity.ComponentActivity
import com.ralrevio.common.net.NetworkChecker
import com.ralrevio.connector.capabilities.DeviceInfo
import com.ralrevio.crux.sensor.CruxWahooProductTypeUtils
import com.ralrevio.fitness.ui.activity.WFSetUpGuideActivity
import com.ralrevio.fitness.ui.state.WFDeviceDetailsViewState
import com.ralrevio.fitness.utils.WFIntentLauncher
import com.ralrevio.fitness.viewmodel.WFSensorViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class InfoContentConnectAction(
    private val viewModel: WFSensorViewModel,
    private val activity: ComponentActivity,
    private val scope: CoroutineScope,
    private val state: WFDeviceDetailsViewState
) : Function0<Unit> {
    override fun invoke() {
        if (viewModel.sensor.productType.isElemnt()) {
            WFIntentLauncher.launchBACA(activity)
        } else {
            // When offline, no activity is started and the user only sees the snackbar.
            val isNetworkAvailable = NetworkChecker.isNetworkAvailable(activity)
            if (isNetworkAvailable) {
                // Fall back to product type 1 when the product type has no crux id
                val cruxId =
                    CruxWahooProductTypeUtils.fromProductType(viewModel.sensor.productType) ?: 1
                // The hardware revision string is parsed with toIntOrNull, so a missing or
                // non-numeric value such as "A2" is passed on as null.
                WFSetUpGuideActivity.Companion.launch(
                    activity, cruxId,
                    viewModel.sensor.getDeviceInfo(
                        DeviceInfo.Type.HARDWARE_REVISION
                    )
                        ?.toIntOrNull()
                )
            } else {
                // showConnectionErrorSnackbar suspends, so it is launched in the supplied scope
                // from this non-suspending handler.
                scope.launch { showConnectionErrorSnackbar(state, activity) }
            }
        }
    }
}
