/*
 * Handles the result of WFQuickStartActivity. When the result carries code 1001 and a sensorId
 * other than -1, it waits 200 ms in the given scope. It then moves the pager to the DEVICES tab,
 * if that tab is listed, and opens DeviceDetails for that sensor in the devices tab's
 * NavHostController.
 */
package com.ralrevio.fitness.ui.activity

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.ralrevio.fitness.ui.navigation.WFBottomNavigationItem
import com.ralrevio.fitness.ui.navigation.WFNavHostDestination
import com.ralrevio.fitness.ui.navigation.WFNavHostDestinationArgs
import com.ralrevio.fitness.ui.navigation.navigate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class QuickStartLauncher(
    private val scope: CoroutineScope,
    private val pagerState: PagerState,
    private val devicesTabNavController: NavHostController,
    private val navigationItems: MutableState<List<WFBottomNavigationItem>>
) : (WFQuickStartActivity.Companion.Result) -> Unit {

    override fun invoke(result: WFQuickStartActivity.Companion.Result) {
        // A sensorId of -1, or any code other than 1001, skips all work.
        if (result.code == 1001 && result.sensorId != -1) {
            scope.launch {
                delay(200)
                // switch to the DEVICES tab within the pager
                navigationItems.value
                    .indexOf(WFBottomNavigationItem.DEVICES)
                    .takeIf { it != -1 }
                    ?.let { pagerState.scrollToPage(it) }
                // This happens even when DEVICES is not in navigationItems, so only the pager move
                // depends on that lookup.
                devicesTabNavController.navigate(
                    destination = WFNavHostDestination.DeviceDetails,
                    args = WFNavHostDestinationArgs.SensorIdArg(result.sensorId)
                )
            }
        }
    }

}
