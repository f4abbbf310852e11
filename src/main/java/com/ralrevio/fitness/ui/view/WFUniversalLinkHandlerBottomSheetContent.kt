package com.ralrevio.fitness.ui.view

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFRoundedBorderedBottomSheetContent
import com.ralrevio.compose.ui.rememberWFRoundedBorderedBottomSheetContentState
import com.ralrevio.compose.util.WFKeepScreenOn
import com.ralrevio.fitness.ui.activity.WFQuickStartActivity
import com.ralrevio.fitness.ui.activity.WFQuickStartElemntActivity
import com.ralrevio.fitness.viewmodel.WFUniversalLinkHandlerViewModel
import com.ralrevio.support.stdsensors.StdSensor

// Lays out the universal link handler bottom sheet, keeps the screen on, and hosts its content
// inside a lazy list.
@Composable
fun WFUniversalLinkHandlerBottomSheetContent(
    modifier: Modifier = Modifier,
    viewModel: WFUniversalLinkHandlerViewModel,
    quickStartLauncher: ManagedActivityResultLauncher<WFQuickStartActivity.Companion.LaunchParams, WFQuickStartActivity.Companion.Result>,
    quickStartElemntLauncher: ManagedActivityResultLauncher<Int?, WFQuickStartElemntActivity.Companion.Result>,
    onLaunchDeviceDetails: (StdSensor) -> Unit,
    onDismissModal: (onAnimationEnd: () -> Unit) -> Unit,
) {
    WFKeepScreenOn()
    // The height cap keeps a tall sheet within the screen, and navigationBarsPadding keeps its
    // bottom edge clear of the system navigation bar.
    WFRoundedBorderedBottomSheetContent(
        modifier = modifier
            .heightIn(max = WahooTheme.deviceSettings.screenHeightDp)
            .fillMaxWidth()
            .navigationBarsPadding(),
        state = rememberWFRoundedBorderedBottomSheetContentState(showSheetHeader = false),
    ) {
        // The whole content is one list item, so it is composed as a single unit, and the list
        // scrolls it once it grows past the height cap.
        item {
            // Launchers and callbacks pass through unchanged; this wrapper holds no state of its
            // own.
            WFUniversalLinkHandlerBottomSheetContentItem(
                viewModel = viewModel,
                quickStartLauncher = quickStartLauncher,
                quickStartElemntLauncher = quickStartElemntLauncher,
                onLaunchDeviceDetails = onLaunchDeviceDetails,
                onDismissModal = onDismissModal,
            )
        }
    }
}
