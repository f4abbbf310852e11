/*
 * Renders the Shimano mechanical shifting option as a check-mark row for a composable content
 * slot, checked only while the shared shifting-type state is 0.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.ralrevio.compose.ui.WFTitleCheckMarkItem
import com.ralrevio.fitness.R

internal class ShimanoMechanicalItemLambda(shiftingTypeState: State<Int>) : @Composable () -> Unit {
    private val shiftingTypeState: State<Int> = shiftingTypeState

    @Composable
    override fun invoke() {
        // The title is a format string resource filled with a second string resource as its
        // argument.
        WFTitleCheckMarkItem(
            title = stringResource(
                R.string.bike_config_shifting_option_shimano_mechanical_brand_androidX,
                stringResource(R.string.bike_config_shifting_option_shimano_mechanical_type)
            ),
            isChecked = shiftingTypeState.value == 0
        )
    }
}
