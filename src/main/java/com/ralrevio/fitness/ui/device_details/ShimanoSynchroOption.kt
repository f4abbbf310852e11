/*
 * Draws a titled check-mark row that is checked only while shiftingType holds 1, the value
 * SelectShimanoSynchroAction writes.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource

import com.ralrevio.compose.ui.WFTitleCheckMarkItem
import com.ralrevio.fitness.R

internal class ShimanoSynchroOption(
    private val shiftingType: State<Int>
) {

    @Composable
    operator fun invoke() {
        // Reading shiftingType.value here makes the row recompose whenever the type changes.
        WFTitleCheckMarkItem(
            title = stringResource(R.string.bike_config_shifting_option_shimano_synchro_v2),
            isChecked = shiftingType.value == 1,
        )
    }
}
