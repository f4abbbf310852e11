/*
 * Renders a selectable sheet list of sensors with one full-width button row per sensor. Tapping
 * either the row or its radio button calls selectSource with the same sheet state, scope, data
 * type, trainer flag, dismiss callback and view model that the class holds, so both paths behave
 * the same. The sensors are re-sorted on every composition, so the displayed order comes from
 * WFSensorComparator and not from the order of the list passed in. A row is marked selected by
 * comparing sensor IDs, not by object identity.
 */
package com.ralrevio.fitness.ui.device_management

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFBottomSheetListSelectionContent
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFButtonStyle
import com.ralrevio.compose.ui.WFModalBottomSheetDialogState
import com.ralrevio.compose.ui.WFTitleRadioButtonItem
import com.ralrevio.crux.track.CruxDataType
import com.ralrevio.fitness.utils.WFSensorComparator
import com.ralrevio.fitness.viewmodel.WFDeviceManagementBottomSheetViewModel
import com.ralrevio.support.resources.ProductTypeResources
import com.ralrevio.support.stdsensors.StdSensor
import kotlinx.coroutines.CoroutineScope

// Handle composing the sensor list items. Here we perform the sorting of the sensors.
internal class SensorListItems(
    private val sensors: List<StdSensor>,
    private val sheetState: WFModalBottomSheetDialogState,
    private val scope: CoroutineScope,
    private val cruxDataType: CruxDataType,
    private val isSelectingTrainer: Boolean,
    private val onDismissRequest: () -> Unit,
    private val viewModel: WFDeviceManagementBottomSheetViewModel,
    private val selectedSensor: StdSensor?,
)
{
    /**
     * Composable entry point that takes a LazyItemScope, so an instance can be called directly as
     * lazy-list item content.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // sortedWith returns a new list, so the caller's sensors list is never reordered; the sort
        // runs again on each recomposition.
        WFBottomSheetListSelectionContent(
            modifier = Modifier.padding(
                start = WahooTheme.dimens.horizontalPadding,
                end = WahooTheme.dimens.horizontalPadding
            ),
            items = sensors.sortedWith(WFSensorComparator()),
            itemContent = { _, item ->
                WFButton(
                    modifier = Modifier.fillMaxWidth(),
                    style = WFButtonStyle.SHEET_LIST_ITEM,
                    shape = RoundedCornerShape(0.dp),
                    contentPadding = PaddingValues(),
                    onClick = {
                        selectSource(
                            bottomSheetState = sheetState,
                            scope = scope,
                            type = cruxDataType,
                            isSelectingTrainer = isSelectingTrainer,
                            onDialogCancel = onDismissRequest,
                            model = viewModel,
                            sensor = item
                        )
                    }
                ) {
                    val displayName = item.displayName
                    val productType = item.productType
                    // A non-empty result is passed to ProductTypeResources.getIcon as the second
                    // argument, alongside the product type, to choose the row icon.
                    val remoteSensors = item.getRemoteOnlySensors(true)
                    // A row is checked only when a sensor is already selected and its sensorId
                    // equals this item's; when selectedSensor is null, no row is checked.
                    WFTitleRadioButtonItem(
                        title = displayName,
                        icon = ProductTypeResources.getIcon(productType, remoteSensors.isNotEmpty()),
                        isSelected = (selectedSensor != null && item.sensorId == selectedSensor.sensorId),
                        onSelected = {
                            selectSource(
                                bottomSheetState = sheetState,
                                scope = scope,
                                type = cruxDataType,
                                isSelectingTrainer = isSelectingTrainer,
                                onDialogCancel = onDismissRequest,
                                model = viewModel,
                                sensor = item
                            )
                        },
                    )
                }
            },
        )
    }
}
