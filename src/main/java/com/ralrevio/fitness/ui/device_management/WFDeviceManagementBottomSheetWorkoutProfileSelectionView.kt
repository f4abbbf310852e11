/*
 * Shows the currently selected workout profile as a full-width pill button and opens a modal
 * bottom sheet of workout profiles when it is tapped. The selected profile id and the live-workout
 * flag are collected from the view model's state flows. While a workout is live, the button is
 * disabled and all of its content is tinted with the disabled text colour. A remembered local flag
 * controls the sheet: a button click sets it, and both sheet dismissal and the sheet content's
 * callback clear it.
 */
package com.ralrevio.fitness.ui.device_management

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFButtonStyle
import com.ralrevio.compose.ui.WFModalBottomSheetDialog
import com.ralrevio.compose.ui.rememberWFModalBottomSheetDialogState
import com.ralrevio.compose.ui.WFText
import com.ralrevio.fitness.R
import com.ralrevio.fitness.ui.view.WFWorkoutProfilesBottomSheetContent
import com.ralrevio.fitness.viewmodel.WFDeviceManagementBottomSheetViewModel
import com.ralrevio.fitness.viewmodel.WFWorkoutProfilesViewModel
import com.ralrevio.support.database.StdCfgProfile
import com.ralrevio.support.resources.ApiResources

@Composable
internal fun WFDeviceManagementBottomSheetWorkoutProfileSelectionView(
    modifier: Modifier = Modifier,
    viewModel: WFDeviceManagementBottomSheetViewModel,
) {
    // collectAsState recomposes this view whenever the view model emits a new profile id, so the
    // icon and name follow the selection without extra wiring.
    val selectedProfileId by viewModel.selectedProfileId.collectAsState()
    val isWorkoutLive by viewModel.isWorkoutLive.collectAsState()

    // The flag is held with remember rather than rememberSaveable, so it resets to false whenever
    // this composable leaves the composition.
    var isShowingWorkoutProfileSelection by remember { mutableStateOf(false) }

    // When isWorkoutLive flips, the tint animates between the two theme colours. The icon, label
    // and chevron all read this single value, so they change colour together.
    val contentColor by animateColorAsState(
        targetValue = if (isWorkoutLive) {
            WahooTheme.colors.textDisabled
        } else {
            WahooTheme.colors.secondaryContrast
        }, label = ""
    )

    WFButton(
        modifier = modifier.fillMaxWidth(),
        style = WFButtonStyle.SECONDARY,
        shape = RoundedCornerShape(CornerSize(50)),
        enabled = !isWorkoutLive,
        onClick = { isShowingWorkoutProfileSelection = true },
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // This spacer and the matching one at the end of the Row have equal weight, so the
            // icon, name and chevron group is centred horizontally in the button.
            Spacer(modifier = Modifier.weight(1f))
            val profileIconResource = ApiResources.getProfileIconResourceForWorkoutType(
                StdCfgProfile.getWorkoutType(null, selectedProfileId)
            )
            // Only show the workout type icon when one exists for the profile
            if (profileIconResource != 0) {
                Row(verticalAlignment = Alignment.Top) {
                    Image(
                        painter = painterResource(id = profileIconResource),
                        contentDescription = StdCfgProfile.getProfileName(null, selectedProfileId),
                        modifier = Modifier
                            .align(Alignment.CenterVertically)
                            .size(WahooTheme.dimens.iconSize),
                        colorFilter = ColorFilter.tint(contentColor),
                    )
                    // Puts a fixed 4dp gap between the workout type icon and the profile name.
                    Spacer(Modifier.size(4.dp))
                }
            }
            Box(contentAlignment = Alignment.TopStart) {
                val profileName = StdCfgProfile.getProfileName(null, selectedProfileId)
                WFText(
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .padding(end = WahooTheme.dimens.horizontalPaddingXLg),
                    text = profileName,
                    color = contentColor,
                    fontWeight = WahooTheme.font.weight.fontWeightsMedium,
                    fontSize = WahooTheme.font.size.fontSizeMd,
                    letterSpacing = WahooTheme.font.appBarLetterSpacing,
                    maxLines = 1,
                )
                Spacer(modifier = Modifier.size(WahooTheme.dimens.horizontalPadding))
                Image(
                    painter = painterResource(id = R.drawable.ic_chevron_down),
                    contentDescription = "backIcon",
                    modifier = Modifier
                        .size(WahooTheme.dimens.iconSize)
                        .align(Alignment.CenterEnd),
                    colorFilter = ColorFilter.tint(contentColor),
                )
            }
            Spacer(modifier = Modifier.weight(1f))
        }
    }

    if (isShowingWorkoutProfileSelection) {
        // The sheet state is created only inside this branch, so each time the sheet opens it
        // starts with a fresh state.
        val sheetState = rememberWFModalBottomSheetDialogState()
        WFModalBottomSheetDialog(
            onDismissRequest = { isShowingWorkoutProfileSelection = false },
            sheetState = sheetState,
        ) {
            // The same view model instance is handed to the sheet through an unchecked cast. It
            // must therefore also implement WFWorkoutProfilesViewModel, or the cast throws
            // ClassCastException when the sheet first opens.
            WFWorkoutProfilesBottomSheetContent(
                viewModel = viewModel as WFWorkoutProfilesViewModel,
                sheetState = sheetState
            ) {
                // When the sheet content invokes this callback, the flag is cleared, which removes
                // the sheet from the composition.
                isShowingWorkoutProfileSelection = false
            }
        }
    }
}
