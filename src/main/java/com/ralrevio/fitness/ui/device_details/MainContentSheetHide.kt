/*
 * Hides the modal bottom sheet, then clears the join-Wi-Fi modal flag and the selected network id.
 * It navigates up only when asked to and when one of those two was set.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.ralrevio.compose.ui.WFModalBottomSheetDialogState
import kotlinx.coroutines.CoroutineScope

class MainContentSheetHide(
    private val sheetState: WFModalBottomSheetDialogState,
    private val scope: CoroutineScope,
    private val navController: NavHostController,
    private val showJoinWifiModal: MutableState<Boolean>,
    private val joinWifiSsid: MutableState<Int?>,

    ) : (Boolean) -> Unit {
    override operator fun invoke(doNavUp: Boolean) {
        sheetState.hide(scope) {
            // This check reads both values before they are reset below, so the reset must stay
            // after it.
            if (
                doNavUp &&
                (showJoinWifiModal.value || joinWifiSsid.value != null)
            ) {
                navController.navigateUp()
            }

            showJoinWifiModal.value = false
            joinWifiSsid.value = null
        }
    }
}
