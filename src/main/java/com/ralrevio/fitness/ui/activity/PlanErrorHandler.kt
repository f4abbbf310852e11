/*
 * Records each props result in shared state and, only for a PlanError, also shows a short error
 * snackbar with the plan-selection failure text.
 */
package com.ralrevio.fitness.ui.activity

import android.content.Context
import androidx.compose.material.ScaffoldState
import androidx.compose.material.SnackbarDuration
import androidx.compose.runtime.MutableState
import com.ralrevio.compose.ui.WFSnackBarType
import com.ralrevio.compose.ui.showSnackbar
import com.ralrevio.fitness.R
import com.ralrevio.fitness.utils.WFPlayrPropsUtils.PlayrPropsResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PlanErrorHandler(
    private val scope: CoroutineScope,
    private val playrPropsResult: MutableState<PlayrPropsResult?>,
    private val scaffoldState: ScaffoldState,
    private val context: Context,
) {
    operator fun invoke(result: PlayrPropsResult) {
        // The result is stored before the branch, so error results replace the previous value too
        // and readers always see the newest outcome.
        playrPropsResult.value = result
        when (result) {
            is PlayrPropsResult.PlanError ->
                scope.launch {
                    // showSnackbar suspends, so it runs in its own coroutine and invoke() returns
                    // without waiting for the snackbar to close.
                    scaffoldState.snackbarHostState.showSnackbar(
                        title = context.getString(R.string.Failed_to_select_plan),
                        type = WFSnackBarType.ERROR,
                        duration = SnackbarDuration.Short
                    )
                }

            else -> {}
        }
    }
}
