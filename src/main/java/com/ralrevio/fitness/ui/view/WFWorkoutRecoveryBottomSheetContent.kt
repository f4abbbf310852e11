/*
 * Shows a bottom sheet that reports how far the recovery of an interrupted workout has got and
 * lets the user act on the result. The public composable wraps the private Content in a rounded,
 * bordered sheet. Content collects the view model's workoutRecoveryStatus as Compose state and
 * crossfades between three layouts: COMPLETED, FAILED, and a spinner for every other status. Each
 * button reports the user's choice through onDismissModal as two booleans, checkBleState and
 * restoreSaveWourkout. The sheet never hides itself, so the caller must act on that callback and
 * remove the sheet.
 */
package com.ralrevio.fitness.ui.view

import androidx.compose.animation.Crossfade
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.ralrevio.compose.extensions.circleLayout
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFButtonStyle
import com.ralrevio.compose.ui.WFRoundedBorderedBottomSheetContent
import com.ralrevio.compose.ui.WFText
import com.ralrevio.compose.ui.rememberWFRoundedBorderedBottomSheetContentState
import com.ralrevio.fitness.R
import com.ralrevio.fitness.viewmodel.WFMainActivityViewModel

/**
 * Entry point for the sheet. The caller supplies the view model that drives the status and the
 * callback that closes the sheet. The height is capped at the theme's screen height so the sheet
 * never grows taller than the display. navigationBarsPadding keeps the buttons clear of the system
 * navigation bar.
 */
@Composable
fun WFWorkoutRecoveryBottomSheetContent(
    modifier: Modifier = Modifier,
    viewModel: WFMainActivityViewModel,
    onDismissModal: (checkBleState: Boolean, restoreSaveWourkout: Boolean) -> Unit,
) {
    WFRoundedBorderedBottomSheetContent(
        modifier = modifier
            .heightIn(
                max = WahooTheme.deviceSettings.screenHeightDp
            )
            .fillMaxWidth()
            .navigationBarsPadding(),
        state = rememberWFRoundedBorderedBottomSheetContentState(),
        content = {
            item {
                // The sheet's content lambda adds a single item that holds the whole body. Content
                // is therefore laid out as one unit rather than as separate rows.
                Content(viewModel, onDismissModal)
            }
        }
    )
}

/**
 * Reads the recovery status and picks the layout. The function recomposes whenever the status flow
 * emits a new value, and it passes onDismissModal through unchanged to the buttons.
 */
@Composable
private fun Content(
    viewModel: WFMainActivityViewModel,
    onDismissModal: (checkBleState: Boolean, restoreSaveWourkout: Boolean) -> Unit,
) {
    // collectAsState is called here without an initial value, which only compiles on a StateFlow.
    // The first frame therefore shows the flow's current value, not a default.
    val state by viewModel.workoutRecoveryStatus.collectAsState()
    // animateContentSize eases the column's height when the crossfade swaps in a layout of a
    // different height. For example, going from the spinner layout to the FAILED layout, which has
    // a single button, changes the height.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = WahooTheme.dimens.horizontalPadding,
                top = WahooTheme.dimens.verticalPadding,
                end = WahooTheme.dimens.horizontalPadding,
                bottom = WahooTheme.dimens.verticalPadding
            )
            .animateContentSize(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // While the fade runs, Crossfade composes the outgoing and incoming layouts at the same
        // time, each with its own status value. The branch is therefore chosen from the lambda's
        // status, not from the outer state.
        Crossfade(
            targetState = state, modifier = Modifier.fillMaxWidth(), label = ""
        ) { status ->
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The when has an else branch, so any status other than COMPLETED or FAILED falls
                // through to the in-progress layout. This includes values that might be added to
                // the enum later.
                when (status) {
                    WFMainActivityViewModel.Companion.WFWorkoutRecoveryStatus.COMPLETED -> {
                        // Icon badge: a circle of size iconSizeLg filled with infoMain at 20%
                        // alpha, with the icon drawn in full infoMain on top. The FAILED and
                        // in-progress branches repeat this same pattern with their own colour and
                        // content.
                        Box(
                            modifier = Modifier
                                .size(WahooTheme.dimens.iconSizeLg)
                                .background(
                                    color = WahooTheme.colors.infoMain.copy(alpha = 0.2f),
                                    shape = CircleShape
                                )
                                .circleLayout(),
                            contentAlignment = Alignment.Center
                        ) {
                            // The image reuses the title string as its contentDescription, so a
                            // screen reader announces the same text as the heading below it.
                            Image(
                                painter = painterResource(id = R.drawable.ic_restart),
                                contentDescription = stringResource(R.string.Workout_recovery_resume_title),
                                modifier = Modifier.size(WahooTheme.dimens.iconSizeMed),
                                colorFilter = ColorFilter.tint(WahooTheme.colors.infoMain)
                            )
                        }

                        WFText(
                            modifier = Modifier.padding(top = WahooTheme.dimens.verticalPaddingMd),
                            text = stringResource(R.string.Workout_recovery_resume_title),
                            fontWeight = WahooTheme.font.weight.fontWeightsMedium,
                            fontSize = WahooTheme.font.size.fontSizeLg,
                        )

                        WFText(
                            modifier = Modifier.padding(top = WahooTheme.dimens.verticalPaddingMd),
                            text = stringResource(R.string.Workout_recovery_resume_description),
                            color = WahooTheme.colors.textSecondary,
                            textAlign = TextAlign.Center,
                            fontSize = WahooTheme.font.size.fontSizeSm
                        )

                        // Resume passes (true, false): checkBleState is set and
                        // restoreSaveWourkout is cleared.
                        WFButton(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(top = WahooTheme.dimens.verticalPaddingLg),
                            style = WFButtonStyle.INFO,
                            shape = RoundedCornerShape(50),
                            text = stringResource(R.string.Resume),
                            onClick = { onDismissModal(true, false) }
                        )

                        // Save passes (false, true), the opposite pair from Resume.
                        WFButton(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(top = WahooTheme.dimens.verticalPaddingMd),
                            style = WFButtonStyle.SECONDARY,
                            shape = RoundedCornerShape(50),
                            text = stringResource(R.string.Save),
                            onClick = { onDismissModal(false, true) }
                        )
                    }

                    // Failure layout: it uses the same structure as COMPLETED but takes its tint
                    // from errorMain, uses the failed icon and strings, and shows a single button.
                    WFMainActivityViewModel.Companion.WFWorkoutRecoveryStatus.FAILED -> {
                        Box(
                            modifier = Modifier
                                .size(WahooTheme.dimens.iconSizeLg)
                                .background(
                                    color = WahooTheme.colors.errorMain.copy(alpha = 0.2f),
                                    shape = CircleShape
                                )
                                .circleLayout(),
                            contentAlignment = Alignment.Center
                        ) {
                            Image(
                                painter = painterResource(id = R.drawable.ic_restart_failed),
                                contentDescription = stringResource(R.string.Workout_recovery_failed_title),
                                modifier = Modifier.size(WahooTheme.dimens.iconSizeMed),
                                colorFilter = ColorFilter.tint(WahooTheme.colors.errorMain)
                            )
                        }

                        WFText(
                            modifier = Modifier.padding(top = WahooTheme.dimens.verticalPaddingMd),
                            text = stringResource(R.string.Workout_recovery_failed_title),
                            fontWeight = WahooTheme.font.weight.fontWeightsMedium,
                            fontSize = WahooTheme.font.size.fontSizeLg,
                        )

                        WFText(
                            modifier = Modifier.padding(top = WahooTheme.dimens.verticalPaddingMd),
                            text = stringResource(R.string.Workout_recovery_failed_description),
                            color = WahooTheme.colors.textSecondary,
                            textAlign = TextAlign.Center,
                            fontSize = WahooTheme.font.size.fontSizeSm
                        )

                        // Close passes (false, false). This is the only way out of the FAILED
                        // layout, and both flags are cleared.
                        WFButton(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(top = WahooTheme.dimens.verticalPaddingLg),
                            style = WFButtonStyle.SECONDARY,
                            shape = RoundedCornerShape(50),
                            text = stringResource(R.string.Close),
                            onClick = { onDismissModal(false, false) }
                        )
                    }

                    else -> {
                        // In-progress layout, used for every status not matched above. It has no
                        // button, so Content gives the user no way to trigger onDismissModal until
                        // the status changes to COMPLETED or FAILED.
                        Box(
                            modifier = Modifier
                                .size(WahooTheme.dimens.iconSizeLg)
                                .background(
                                    color = WahooTheme.colors.infoMain.copy(alpha = 0.2f),
                                    shape = CircleShape
                                )
                                .circleLayout(),
                            contentAlignment = Alignment.Center
                        ) {
                            // The indicator is indeterminate because it is given no progress
                            // value. It keeps spinning for as long as this branch stays on screen.
                            CircularProgressIndicator(
                                modifier = Modifier.size(WahooTheme.dimens.iconSizeMed),
                                color = WahooTheme.colors.infoMain,
                                strokeWidth = 2.dp,
                                strokeCap = StrokeCap.Round
                            )
                        }

                        WFText(
                            modifier = Modifier.padding(top = WahooTheme.dimens.verticalPaddingMd),
                            text = stringResource(R.string.Workout_recovery_recovering_title),
                            fontWeight = WahooTheme.font.weight.fontWeightsMedium,
                            fontSize = WahooTheme.font.size.fontSizeLg,
                        )

                        // This text is the only element in the file with a fixed bottom padding,
                        // and its layout is the only one with no buttons below the text.
                        WFText(
                            modifier = Modifier.padding(
                                top = WahooTheme.dimens.verticalPaddingMd,
                                bottom = 85.dp
                            ),
                            text = stringResource(R.string.Workout_recovery_recovering_description),
                            color = WahooTheme.colors.textSecondary,
                            textAlign = TextAlign.Center,
                            fontSize = WahooTheme.font.size.fontSizeSm
                        )
                    }
                }
            }
        }
    }
}
