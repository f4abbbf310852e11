/*
 * Renders a modal bottom sheet that lets the user pick a workout profile from the ids exposed by
 * WFWorkoutProfilesViewModel. The view model's profile-id list and selected id are collected as
 * Compose state, so each row's radio state follows the selected id. A row tap, through either its
 * button or its radio, runs one shared handler that hides the sheet and passes the chosen id to
 * the view model before calling onDismissModal. The title bar offers a close action that only
 * hides the sheet and dismisses, and an options button that opens the profile-management activity
 * when the network is reachable.
 */
package com.ralrevio.fitness.ui.view

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.LocalRippleConfiguration
import androidx.compose.material.RippleConfiguration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ralrevio.common.net.NetworkChecker
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFBottomSheetListSelectionContent
import com.ralrevio.compose.ui.WFBottomSheetTitleContent
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFButtonStyle
import com.ralrevio.compose.ui.WFModalBottomSheetDialogState
import com.ralrevio.compose.ui.WFRoundedBorderedBottomSheetContent
import com.ralrevio.compose.ui.WFTitleRadioButtonItem
import com.ralrevio.compose.ui.rememberWFRoundedBorderedBottomSheetContentState
import com.ralrevio.compose.util.LocalActivity
import com.ralrevio.fitness.R
import com.ralrevio.fitness.ui.activity.WFManageWorkoutProfilesActivity
import com.ralrevio.fitness.viewmodel.WFWorkoutProfilesViewModel
import com.ralrevio.support.database.StdCfgProfile
import com.ralrevio.support.resources.ApiResources

/**
 * The caller supplies sheetState and onDismissModal, and every exit path here routes
 * onDismissModal through sheetState.hide rather than calling it directly.
 */
@Composable
fun WFWorkoutProfilesBottomSheetContent(
    modifier: Modifier = Modifier,
    viewModel: WFWorkoutProfilesViewModel,
    sheetState: WFModalBottomSheetDialogState,
    onDismissModal: () -> Unit,
    ) {

    val coroutineScope = rememberCoroutineScope()
    // Each row's button and radio both use this handler, so either tap behaves the same way. The
    // view model update and onDismissModal go in the block given to sheetState.hide instead of
    // running before it. The hide uses the coroutine scope remembered above, which is tied to this
    // composition.
    val selectProfile: (Int) -> Unit = { profileId: Int ->
        sheetState.hide(coroutineScope) { // Hide BottomSheetDialog
            viewModel.selectProfile(profileId)
            onDismissModal()
        }
    }
    // The activity is read from the composition here because the click handler below runs outside
    // composition and cannot read it there.
    val localActivity = LocalActivity.current
    // collectAsState subscribes to the view model's flows, so a new selected id or a new id list
    // recomposes the sheet and redraws which row is checked.
    val selectedProfileId by viewModel.selectedProfileId.collectAsState()
    val profileIds by viewModel.profileIds.collectAsState()
    WFRoundedBorderedBottomSheetContent(
        modifier,
        state = rememberWFRoundedBorderedBottomSheetContentState(),
        content = { // BottomSheetContent
            item {
                // Each row's title and icon come from its profile id through StdCfgProfile, and
                // the icon is chosen by that profile's workout type. A row shows as checked only
                // when its id equals the collected selected id.
                WFBottomSheetListSelectionContent(
                    modifier = Modifier
                        .padding(
                            start = WahooTheme.dimens.horizontalPadding,
                            top = WahooTheme.dimens.verticalPaddingMd,
                            end = WahooTheme.dimens.horizontalPadding,
                            bottom = WahooTheme.dimens.verticalPadding,
                        )
                        .navigationBarsPadding(),
                    items = profileIds,
                    itemContent = { _, profileId ->
                        WFButton(
                            onClick = {
                                selectProfile(profileId)
                            },
                            style = WFButtonStyle.SHEET_LIST_ITEM,
                            shape = RoundedCornerShape(0.dp),
                            contentPadding = PaddingValues(),
                            content = {
                                WFTitleRadioButtonItem(
                                    title = StdCfgProfile.getProfileName(null, profileId),
                                    icon = ApiResources.getProfileIconResourceForWorkoutType(
                                        StdCfgProfile.getWorkoutType(null, profileId)
                                    ),
                                    isSelected = profileId == selectedProfileId,
                                    onSelected = {
                                        selectProfile(profileId)
                                    }
                                )
                            },
                        )
                    }
                )
            }
        },
        titleContent = { // Title
            WFBottomSheetTitleContent(
                title = stringResource(id = R.string.Choose_workout_profile),
                actions = {
                    CompositionLocalProvider(LocalRippleConfiguration provides RippleConfiguration(
                        color = WahooTheme.colors.primaryStatesSelected)) {
                        // When NetworkChecker reports no network, the options button does nothing:
                        // no activity is launched and no message is shown.
                        IconButton(
                            onClick = {
                                if (NetworkChecker.isNetworkAvailable(localActivity)) {
                                    WFManageWorkoutProfilesActivity.launch(localActivity)
                                }
                            },
                        ) {
                            Icon(
                                painter = painterResource(id = R.drawable.ic_options_overlay),
                                contentDescription = stringResource(id = R.string.accessibility_more_options),
                                tint = WahooTheme.colors.infoMain,
                            )
                        }
                    }
                },
                onClose = {
                    sheetState.hide(coroutineScope) {
                        // Closing leaves the selection unchanged, because only the sheet is hidden
                        // and the dismissal callback runs.
                        onDismissModal()
                    }
                },
            )
        },
        )
    }
