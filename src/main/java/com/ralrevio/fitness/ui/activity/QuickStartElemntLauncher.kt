/*
 * Handles the result of WFQuickStartElemntActivity. When the result carries code 1001 and a
 * non-empty app token, it launches a coroutine in the given scope and waits 200 ms. It then moves
 * the pager to the DEVICES tab, if that tab is listed, and navigates the devices tab's
 * NavHostController to ElemntDetails with the token.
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

class QuickStartElemntLauncher(
    private val scope: CoroutineScope,
    private val pagerState: PagerState,
    private val devicesTabNavController: NavHostController,
    private val navigationItems: MutableState<List<WFBottomNavigationItem>>
) : (WFQuickStartElemntActivity.Companion.Result) -> Unit {

    /**
     * Runs synchronously and only schedules work, so the caller returns at once.
     */
    override fun invoke(result: WFQuickStartElemntActivity.Companion.Result) {
        // Any other code, or an empty token, does nothing and launches no coroutine.
        if (result.code == 1001 && result.appToken.isNotEmpty()) {
            scope.launch {
                delay(200)
                // switch to the DEVICES tab within the pager
                navigationItems.value
                    .indexOf(WFBottomNavigationItem.DEVICES)
                    .takeIf { it != -1 }
                    ?.let { pagerState.scrollToPage(it) }
                // This runs after scrollToPage returns, and it also runs when DEVICES is absent
                // (indexOf gives -1), in which case the pager stays on its current page.
                devicesTabNavController.navigate(
                    destination = WFNavHostDestination.ElemntDetails,
                    args = WFNavHostDestinationArgs.AppTokenArg(result.appToken)
                )
            }
        }
    }

}
