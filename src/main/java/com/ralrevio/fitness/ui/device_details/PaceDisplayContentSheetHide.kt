/*
 * Returns a remembered callback that hides the modal bottom sheet in the given scope.
 * isShowingPaceDisplaySelection is set to false only once hiding completes.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.ralrevio.compose.ui.WFModalBottomSheetDialogState
import kotlinx.coroutines.CoroutineScope

@Composable
private fun PaceDisplayContentSheetHide(
    sheetState: WFModalBottomSheetDialogState,
    scope: CoroutineScope,
    isShowingPaceDisplaySelection: MutableState<Boolean>
): kotlin.Function0<kotlin.Unit> {
    return remember(sheetState, scope, isShowingPaceDisplaySelection) {{
            // The flag is cleared in completion, not before hide is called, so it changes only
            // after the sheet has finished hiding.
            sheetState.hide(
                scope,
                completion = {
                    isShowingPaceDisplaySelection.value = false
                })
        }
    }
}
