package com.ralrevio.fitness.ui.view

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.animation.Crossfade
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.ralrevio.fitness.ui.activity.WFQuickStartActivity
import com.ralrevio.fitness.ui.activity.WFQuickStartElemntActivity
import com.ralrevio.fitness.utils.universal_link.WFUniversalLinkDataQuickStart
import com.ralrevio.fitness.utils.universal_link.WFUniversalLinkDataRouteImportFile
import com.ralrevio.fitness.utils.universal_link.WFUniversalLinkDataRouteImportFromMap
import com.ralrevio.fitness.utils.universal_link.WFUniversalLinkProcessState
import com.ralrevio.fitness.viewmodel.WFUniversalLinkHandlerViewModel
import com.ralrevio.support.stdsensors.StdSensor

// Watches the model's status and picks the sheet content to display for each status.
@Composable
fun Content(
    modifier: Modifier = Modifier,
    model: WFUniversalLinkHandlerViewModel,
    quickStartLauncher: ManagedActivityResultLauncher<WFQuickStartActivity.Companion.LaunchParams, WFQuickStartActivity.Companion.Result>,
    quickStartElemntLauncher: ManagedActivityResultLauncher<Int, WFQuickStartElemntActivity.Companion.Result>,
    onLaunchDeviceDetails: (StdSensor) -> Unit,
    onDismissModal: (finishUl: () -> Unit) -> Unit
) {
    // Each new value emitted by the model's status recomposes this sheet, so the view never keeps
    // its own copy of the status.
    val state by model.status.collectAsState()

    // Different statuses produce content of different heights, and animateContentSize smooths the
    // sheet's resize between them.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .animateContentSize(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // A fade starts whenever the collected status is unequal to the previous one, even if only
        // its title, description or data changed.
        Crossfade(
            targetState = state,
            modifier = Modifier.fillMaxWidth(),
            label = "",
        ) { status ->
            when (status.state) {
                // The model must pair each state with the matching data type; a mismatched type
                // throws ClassCastException during composition.
                WFUniversalLinkProcessState.IMPORT_FILE ->
                    ImportFileContent(
                        model = model,
                        title = status.title,
                        description = status.description,
                        data = status.data as WFUniversalLinkDataRouteImportFile,
                        onDismissModal = onDismissModal
                    )
                WFUniversalLinkProcessState.IMPORT_ROUTE_FROM_MAP ->
                    ImportRouteFromMapContent(
                        model = model,
                        title = status.title,
                        description = status.description,
                        data = status.data as WFUniversalLinkDataRouteImportFromMap,
                        onDismissModal = onDismissModal
                    )
                // This branch and SUCCESS only display text plus a dismiss action, so they receive
                // no model.
                WFUniversalLinkProcessState.FAILED ->
                    FailedStatusContent(
                        title = status.title,
                        description = status.description,
                        onDismissModal = onDismissModal
                    )
                WFUniversalLinkProcessState.FAILED_TO_FIND_SENSOR ->
                    FailedToFindSensorContent(
                        model = model,
                        title = status.title,
                        description = status.description,
                        onDismissModal = onDismissModal
                    )
                WFUniversalLinkProcessState.FAILED_TO_FETCH_FW ->
                    FailedToFetchFwContent(
                        model = model,
                        title = status.title,
                        description = status.description,
                        onDismissModal = onDismissModal
                    )
                // The data for this state must be the sensor the firmware check ran against.
                WFUniversalLinkProcessState.FW_UP_TO_DATE ->
                    FirmwareUpToDateContent(
                        title = status.title,
                        description = status.description,
                        sensor = status.data as StdSensor,
                        onDismissModal = onDismissModal
                    )
                WFUniversalLinkProcessState.PERFORM_FWU ->
                    PerformFwuContent(
                        model = model,
                        title = status.title,
                        description = status.description,
                        sensor = status.data as StdSensor,
                        onDismissModal = onDismissModal
                    )
                // Only this branch receives the activity launchers and the device-details
                // callback, because quick start can leave the sheet for another screen.
                WFUniversalLinkProcessState.QUICK_START ->
                    QuickStartContent(
                        model = model,
                        quickStartLauncher = quickStartLauncher,
                        quickStartElemntLauncher = quickStartElemntLauncher,
                        title = status.title,
                        description = status.description,
                        data = status.data as WFUniversalLinkDataQuickStart,
                        onLaunchDeviceDetails = onLaunchDeviceDetails,
                        onDismissModal = onDismissModal
                    )
                // The cast checks only that data is a List, not its element type, so a wrong
                // element type fails later, where an element is used.
                WFUniversalLinkProcessState.SELECT_SENSOR ->
                    SensorSuggestionContent(
                        model = model,
                        title = status.title,
                        description = status.description,
                        data = status.data as List<StdSensor>,
                        onDismissModal = onDismissModal
                    )
                // Any state not matched above falls through to the progress content, which has no
                // dismiss action.
                WFUniversalLinkProcessState.SUCCESS ->
                    SuccessContent(
                        title = status.title,
                        description = status.description,
                        onDismissModal = onDismissModal
                    )
                else ->
                    ProgressContent(
                        title = status.title,
                        description = status.description
                    )
            }
        }
    }
}
