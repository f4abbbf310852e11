/*
 * Draws a numeric wheelbase row in millimetres. Its text comes from the wheelbaseString state, and
 * its edits go to a WheelbaseInputHandler built around the view model. The row only reads that
 * state, so a change to the shown value must come back through the state.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType

import com.ralrevio.compose.ui.WFDivider
import com.ralrevio.compose.ui.WFTitleTextFieldItem
import com.ralrevio.fitness.R
import com.ralrevio.fitness.viewmodel.WFSensorViewModel

// Editable wheelbase field (in mm) shown below a divider in the KICKR CLIMB section.
internal class KickrClimbWheelbaseContent(
    private val wheelbaseString: State<String>,
    private val viewModel: WFSensorViewModel
) {

    @Composable
    operator fun invoke(
        scope: AnimatedVisibilityScope
    ) {
        Column {
            WFDivider()
            // Unlike the remembered wheel type callback, this creates a new WheelbaseInputHandler
            // on every recomposition.
            WFTitleTextFieldItem(
                title = stringResource(R.string.climb_wheelbase),
                text = wheelbaseString.value,
                textSuffix = stringResource(R.string.unit_mm),
                keyboardType = KeyboardType.Number,
                onValueChange = WheelbaseInputHandler(viewModel)
            )
        }
    }
}
