/*
 * Holds a view model, two quick start activity launchers and two navigation callbacks so a lazy
 * list can render the universal link handler content as one item. Invoking it inside a composable
 * forwards all of these unchanged to Content. The Elemnt launcher takes a bare Int id, while the
 * other takes LaunchParams, which matches the launcher types QuickStartLaunchAction expects.
 */
package com.ralrevio.fitness.ui.view

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.ralrevio.fitness.ui.activity.WFQuickStartActivity
import com.ralrevio.fitness.ui.activity.WFQuickStartElemntActivity
import com.ralrevio.fitness.viewmodel.WFUniversalLinkHandlerViewModel
import com.ralrevio.support.stdsensors.StdSensor

/**
 * List item of the universal link handler bottom sheet.
 */
internal class WFUniversalLinkHandlerBottomSheetItem(
    private val viewModel: WFUniversalLinkHandlerViewModel,
    private val quickStartLauncher: ManagedActivityResultLauncher<WFQuickStartActivity.Companion.LaunchParams, WFQuickStartActivity.Companion.Result>,
    private val quickStartElemntLauncher: ManagedActivityResultLauncher<Int, WFQuickStartElemntActivity.Companion.Result>,
    private val onLaunchDeviceDetails: (StdSensor) -> Unit,
    private val onDismissModal: (onClose: () -> Unit) -> Unit,
) {
    /**
     * Shows the bottom sheet content.
     */
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Every recomposition passes the same held instances, because all properties are
        // read-only.
        Content(
            model = viewModel,
            quickStartLauncher = quickStartLauncher,
            quickStartElemntLauncher = quickStartElemntLauncher,
            onLaunchDeviceDetails = onLaunchDeviceDetails,
            onDismissModal = onDismissModal
        )
    }
}
