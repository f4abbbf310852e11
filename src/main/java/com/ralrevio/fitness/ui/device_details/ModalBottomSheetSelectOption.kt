/*
 * Maps a chosen bottom-sheet option to one of three action objects and passes it, with the given
 * coroutine scope, to sheetState.hide. Each action starts with a call to onDismissRequest: select
 * and edit pass false, while delete passes true, so the caller learns whether deletion was asked
 * for.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.navigation.NavHostController
import com.ralrevio.compose.ui.WFModalBottomSheetDialogState
import com.ralrevio.compose.ui.WFOption
import com.ralrevio.crux.product_specific.kickr_bike.CruxKickrBikeProfileCfg
import com.ralrevio.fitness.viewmodel.WFKickrBikeProfilesViewModel
import com.ralrevio.fitness.viewmodel.WFSensorViewModel
import kotlinx.coroutines.CoroutineScope

internal suspend fun selectModalOption(
    option: WFOption,
    sheetState: WFModalBottomSheetDialogState,
    scope: CoroutineScope,
    onDismissRequest: (delete: Boolean) -> Unit,
    bikeProfilesViewModel: WFKickrBikeProfilesViewModel,
    cfg: CruxKickrBikeProfileCfg,
    navController: NavHostController,
    viewModel: WFSensorViewModel,
) {
    // 0: select the profile, 1: open the profile editor, 2: ask to delete
    when (option.key) {
        // Keys outside 0 to 2 match no branch, so nothing is called and the sheet is not hidden.
        0 ->
            sheetState.hide(scope, ModalBottomSheetSelectProfileAction(onDismissRequest, bikeProfilesViewModel, cfg))
        1 ->
            sheetState.hide(scope, ModalBottomSheetNavigateKickrProfileAction(onDismissRequest, navController, viewModel, cfg))
        2 ->
            sheetState.hide(scope, ModalBottomSheetDismissTrueAction(onDismissRequest))
    }
}
