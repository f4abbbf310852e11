/*
 * Shows a bottom sheet that lists every StdKickrClimbBikeType as a radio-button row and marks the
 * row equal to the view model's current bike type. The type is read from
 * viewModel.kickrAdvanced.bikeType as Compose state, so the mark moves when that value changes.
 * Tapping a row passes its type to onSelected, and the title's close action passes null. The sheet
 * does not set the type itself; applying it is left to onSelected.
 */
package com.ralrevio.fitness.ui.view

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFBottomSheetListSelectionContent
import com.ralrevio.compose.ui.WFBottomSheetTitleContent
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFButtonStyle
import com.ralrevio.compose.ui.WFRoundedBorderedBottomSheetContent
import com.ralrevio.compose.ui.rememberWFRoundedBorderedBottomSheetContentState
import com.ralrevio.compose.ui.WFTitleRadioButtonItem
import com.ralrevio.fitness.R
import com.ralrevio.fitness.viewmodel.WFSensorViewModel
import com.ralrevio.support.kickr.StdKickrClimbBikeType

/**
 * onSelected can be called more than once per sheet, and it can receive the type that is already
 * selected.
 */
@Composable
fun WFSensorWheelSizeBottomSheetContent(
    modifier: Modifier = Modifier,
    viewModel: WFSensorViewModel,
    onSelected: (StdKickrClimbBikeType?) -> Unit
) {
    // Because of the by delegate, each read of sensorBikeType during composition tracks the
    // collected value, so a change recomposes the rows with the new selection.
    val sensorBikeType by viewModel.kickrAdvanced.bikeType.collectAsState()

    // The sheet state is created with remember, so it lasts across recompositions of this
    // function.
    WFRoundedBorderedBottomSheetContent(
        modifier = modifier,
        state = rememberWFRoundedBorderedBottomSheetContentState(),
        // Null means the sheet closed without a choice, so callers must treat null as "keep the
        // current type", not as a selection.
        titleContent = {
            WFBottomSheetTitleContent(
                title = stringResource(id = R.string.Wheel_type_size)
            ) {
                onSelected(null)
            }
        }
    ) {
        // All rows sit inside one item block rather than one item per bike type.
        item {
            // Rows follow the order of StdKickrClimbBikeType.VALUES. The button's onClick and the
            // radio's onSelected both report the same item, so a tap on either gives the same
            // result. navigationBarsPadding keeps the last row clear of the system navigation bar.
            WFBottomSheetListSelectionContent(
                modifier = Modifier
                    .padding(
                        top = WahooTheme.dimens.verticalPaddingMd,
                        start = WahooTheme.dimens.horizontalPadding,
                        end = WahooTheme.dimens.horizontalPadding,
                        bottom = WahooTheme.dimens.verticalPadding
                    )
                    .navigationBarsPadding(),
                items = StdKickrClimbBikeType.VALUES.toList()
            ) { _, item: StdKickrClimbBikeType ->
                WFButton(
                    modifier = Modifier,
                    style = WFButtonStyle.SHEET_LIST_ITEM,
                    shape = RoundedCornerShape(0.dp),
                    contentPadding = PaddingValues(),
                    onClick = {
                        onSelected(item)
                    },
                    content = {
                        WFTitleRadioButtonItem(
                            title = stringResource(id = item.nameId),
                            isSelected = item == sensorBikeType,
                            onSelected = {
                                onSelected(item)
                            }
                        )
                    },
                )
            }
        }
    }
}
