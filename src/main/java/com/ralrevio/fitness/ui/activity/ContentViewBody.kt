/*
 * Composes the player activity screen: full-screen system bars, system back routed to
 * FinishIfNotLive, and a Scaffold holding the box content. Three overlays sit beside the Scaffold,
 * and each is composed only while a caller-owned MutableState flag is true: a workout profile
 * bottom sheet, a battery optimization alert and a device management sheet. The handler objects
 * for each overlay are built with the flags that gate it. Because the flag values are read here,
 * setting one to true from outside opens its overlay on the next recomposition.
 */
package com.ralrevio.fitness.ui.activity

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.ralrevio.common.android.AppEnv
import com.ralrevio.compose.extensions.applyNavigationBarPaddingIfHasSoftKeys
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFAlertDialog
import com.ralrevio.compose.ui.WFModalBottomSheetDialog
import com.ralrevio.compose.ui.WFSnackBarHost
import com.ralrevio.compose.ui.rememberWFModalBottomSheetDialogState
import com.ralrevio.compose.util.WFFullScreenSystemBarsHandler
import com.ralrevio.fitness.R
import com.ralrevio.fitness.ui.device_management.WFDeviceManagementBottomSheetView
import com.ralrevio.fitness.utils.WFPlayrPropsUtils
import com.ralrevio.fitness.viewmodel.WFDeviceManagementBottomSheetViewModel
import com.ralrevio.fitness.viewmodel.WFWorkoutProfilesViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * The visibility flags come in as MutableState rather than plain values, so this composable and
 * the handlers it builds share the caller's state.
 */
@Composable
fun ContentViewBody(
    scaffoldState: ScaffoldState,
    context: Context,
    activity: WFPlayrActivity,
    safeAreaInset: Float,
    playrPropsResult: MutableState<WFPlayrPropsUtils.PlayrPropsResult?>,
    isShowingWorkoutProfileSelectionModal: MutableState<Boolean>,
    selectedWorkoutProfileViewModel: WFWorkoutProfilesViewModel,
    isShowingBatteryOptimizationPrompt: MutableState<Boolean>,
    isShowingDeviceManagementInitial: MutableState<Boolean>,
    isShowingDeviceManagement: MutableState<Boolean>,
    sheetViewModel: WFDeviceManagementBottomSheetViewModel,
    scope: CoroutineScope
) {
    // The navigation bar uses the same theme background as the Scaffold below, while the status
    // bar stays transparent.
    WFFullScreenSystemBarsHandler(
        color = Color.Transparent,
        navigationBarColor = WahooTheme.colors.backgroundDefault
    )
    // Enabled is fixed to true, so system back always goes to FinishIfNotLive for this activity
    // and never falls through to default handling.
    BackHandler(true, FinishIfNotLive(activity)::invoke)
    // Snackbars posted through scaffoldState's host state are drawn by WFSnackBarHost.
    Scaffold(modifier = Modifier.applyNavigationBarPaddingIfHasSoftKeys(), scaffoldState = scaffoldState, snackbarHost = { WFSnackBarHost(hostState = it) }, backgroundColor = WahooTheme.colors.backgroundDefault) {
        // ContentViewBoxContent returns a content function, which is called right away with the
        // Scaffold's inner padding.
        ContentViewBoxContent(safeAreaInset, playrPropsResult, activity)(it)
    }

    // The sheet state is remembered inside this branch. It is dropped when the flag turns false,
    // and a fresh one is created each time the sheet reopens.
    if (isShowingWorkoutProfileSelectionModal.value) {
        val sheetState = rememberWFModalBottomSheetDialogState()
        val dismissHandler = ContentViewWorkoutProfileSheetDismiss(isShowingWorkoutProfileSelectionModal)

        WFModalBottomSheetDialog(
            onDismissRequest = dismissHandler,
            sheetState = sheetState,
            content = {
                ContentViewWorkoutProfileSheetContent(
                    selectedWorkoutProfileViewModel = selectedWorkoutProfileViewModel,
                    sheetState = sheetState,
                    isShowingWorkoutProfileSelectionModal = isShowingWorkoutProfileSelectionModal
                )(this)
            }
        )
    }

    if (isShowingBatteryOptimizationPrompt.value) {
        val appName = AppEnv.getAppName(context)

        // Confirm, dismiss and cancel each get their own handler object built around the prompt
        // flag, and only confirm also receives the activity.
        WFAlertDialog(
            title = stringResource(R.string.doze_exclusion_needed),
            confirmText = stringResource(R.string.Take_me_there),
            confirmTextColor = WahooTheme.colors.infoMain,
            onConfirm = ContentViewBatteryOptimizationConfirm(
                activity = activity,
                isShowingBatteryOptimizationPrompt = isShowingBatteryOptimizationPrompt
            ),
            cancelText = stringResource(R.string.Cancel),
            onDismiss = ContentViewBatteryOptimizationDismiss(
                isShowingBatteryOptimizationPrompt = isShowingBatteryOptimizationPrompt
            ),
            onCancel = ContentViewBatteryOptimizationCancel(
                isShowingBatteryOptimizationPrompt = isShowingBatteryOptimizationPrompt
            ),
            description = appName!!
        )
    }

    // Either flag composes the same sheet. PlayrActivityListener raises the Initial flag once
    // after the player reports ready, and the other flag when the player asks for the sensors
    // drawer. The dismiss handler takes both flags.
    if (isShowingDeviceManagementInitial.value || isShowingDeviceManagement.value) {
        // Unlike the workout profile sheet, this state is created with skipPartiallyExpanded set
        // to true.
        val bottomSheetState = rememberWFModalBottomSheetDialogState(skipPartiallyExpanded = true)

        // This sheet has two dismissal paths: onDismissRequest for the dialog itself, and the
        // sheet view's onDismiss. The second goes through a launcher that gets the coroutine
        // scope, this sheet state and both flags.
        WFModalBottomSheetDialog(
            onDismissRequest = ContentViewDeviceManagementDismiss(
                isShowingDeviceManagementInitial = isShowingDeviceManagementInitial,
                isShowingDeviceManagement = isShowingDeviceManagement
            ),
            sheetState = bottomSheetState,
            content = {
                WFDeviceManagementBottomSheetView(
                    viewModel = sheetViewModel,
                    onDismiss = ContentViewSheetHideLauncher(
                        scope = scope,
                        sheetState = bottomSheetState,
                        isShowingDeviceManagementInitial = isShowingDeviceManagementInitial,
                        isShowingDeviceManagement = isShowingDeviceManagement
                    )
                )
            }
        )
    }
}
