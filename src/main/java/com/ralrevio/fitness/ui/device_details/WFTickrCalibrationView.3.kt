package com.ralrevio.fitness.ui.device_details

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ralrevio.compose.extensions.applyHorizontalPadding
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFButtonStyle
import com.ralrevio.compose.ui.WFCard
import com.ralrevio.compose.ui.WFDivider
import com.ralrevio.compose.ui.WFModalBottomSheetDialog
import com.ralrevio.compose.ui.rememberWFModalBottomSheetDialogState
import com.ralrevio.compose.ui.WFText
import com.ralrevio.fitness.R
import com.ralrevio.fitness.ui.view.WFWorkoutProfilesBottomSheetContent
import com.ralrevio.fitness.viewmodel.WFTickrCalibrationViewModel
import com.ralrevio.fitness.viewmodel.WFWorkoutProfilesViewModel

/**
 * Select a calibration option screen
 */
@Composable
private fun SelectionContent(
    modifier: Modifier = Modifier,
    model: WFTickrCalibrationViewModel
) {
    // Remembered so the sheet's open state survives recomposition; it starts closed.
    val showWorkoutProfileSelection = remember {
        mutableStateOf(false)
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .applyHorizontalPadding(WahooTheme.deviceSettings.screenWidthDp)
            .background(WahooTheme.colors.backgroundDefault)
    ) {
        WFText(text = stringResource(R.string.calib_sel_desc))
        Spacer(Modifier.size(WahooTheme.dimens.verticalPadding))

        WFCard {
            Column {
                // Flat style with zero corner radius and zero padding lets the list item fill the
                // card row edge to edge.
                WFButton(
                    style = WFButtonStyle.FLAT,
                    shape = RoundedCornerShape(0.dp),
                    contentPadding = PaddingValues(horizontal = 0.dp, vertical = 0.dp),
                    onClick = {
                        model.selectedCalibrationOption.value =
                            WFTickrCalibrationViewModel.CalibrationOption.NEW
                    },
                    content = {
                        WFListItem(
                            title = Title(TitleText(res = R.string.calib_option_new)),
                            showChevron = true
                        )
                    }
                )
                // Divider sits between the two option rows inside the same card.
                WFDivider()
                // Unlike the new-calibration row, this row also sets startCalibration, so picking
                // stored data starts calibration straight away, while the other row only records
                // the choice.
                WFButton(
                    style = WFButtonStyle.FLAT,
                    shape = RoundedCornerShape(0.dp),
                    contentPadding = PaddingValues(horizontal = 0.dp, vertical = 0.dp),
                    onClick = {
                        model.selectedCalibrationOption.value =
                            WFTickrCalibrationViewModel.CalibrationOption.RE_ACCESS_STORED
                        model.startCalibration.value = true
                    },
                    content = {
                        WFListItem(
                            title = Title(TitleText(res = R.string.calib_option_reaccess_stored)),
                            showChevron = true
                        )
                    }
                )
            }
        }
    }

    // The sheet exists only while this flag is true. Both the dismiss request and the content's
    // dismiss action clear it, so the flag stays in step however the sheet closes.
    if (showWorkoutProfileSelection.value) {
        // Remembered inside the branch, so each opening of the sheet gets a fresh sheet state.
        val sheetState = rememberWFModalBottomSheetDialogState()
        WFModalBottomSheetDialog(
            onDismissRequest = {
                showWorkoutProfileSelection.value = false
            },
            sheetState = sheetState
        ) {
            WFWorkoutProfilesBottomSheetContent(
                workoutProfilesViewModel = model as WFWorkoutProfilesViewModel,
                modalSheetState = sheetState,
                onDismissAction = {
                    showWorkoutProfileSelection.value = false
                }
            )
        }
    }
}
