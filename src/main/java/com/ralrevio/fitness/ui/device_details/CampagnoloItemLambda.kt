/*
 * Renders the Campagnolo shifting option as a check-mark row for a composable content slot,
 * checked only while the shifting-type state is 4.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.ralrevio.compose.ui.WFTitleCheckMarkItem
import com.ralrevio.fitness.R

internal class CampagnoloItemLambda(shiftingTypeState: State<Int>) : @Composable () -> Unit {
    /**
     * Read during composition, so a state change recomposes the row.
     */
    private val shiftingTypeState: State<Int> = shiftingTypeState

    @Composable
    override fun invoke() {
        WFTitleCheckMarkItem(
            title = stringResource(id = R.string.bike_config_shifting_option_campagnolo),
            isChecked = shiftingTypeState.value == 4
        )
    }
}
