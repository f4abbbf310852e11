/*
 * Draws the wheel type/size row from a nullable bike type state, showing that type's localized
 * name under a divider. Tapping the row runs a ShowWheelSizeModal that writes true to the shared
 * modal flag, and a picker that watches that flag can then open.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import com.ralrevio.compose.ui.WFDivider
import com.ralrevio.compose.ui.WFTitleTextFieldItem
import com.ralrevio.fitness.R
import com.ralrevio.support.kickr.StdKickrClimbBikeType

// Wheel type/size row; shown only once a bike type is known, tapping it opens the picker.
internal class KickrClimbWheelTypeContent(
    private val bikeType: State<StdKickrClimbBikeType?>,
    private val isShowingWheelSizeModal: MutableState<Boolean>
) {

    @Composable
    operator fun invoke(
        scope: AnimatedVisibilityScope
    ) {
        // Reading bikeType.value here makes the row recompose when the type changes. A null type
        // draws nothing, not even the divider.
        bikeType.value?.let { displayType ->
            Column {
                WFDivider()
                // Because of remember, the same ShowWheelSizeModal instance is reused across
                // recompositions.
                WFTitleTextFieldItem(
                    title = stringResource(R.string.Wheel_type_size),
                    text = stringResource(displayType.nameId),
                    onShowCustomPrompt = remember { ShowWheelSizeModal(isShowingWheelSizeModal) }
                )
            }
        }
    }
}
