package com.ralrevio.fitness.ui.device_details

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController

import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFAnimatedVisibility
import com.ralrevio.compose.ui.WFCard
import com.ralrevio.compose.ui.WFModalBottomSheetDialog
import com.ralrevio.compose.ui.rememberWFModalBottomSheetDialogState
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.fitness.ui.view.WFTickr2LedBottomSheetContent
import com.ralrevio.fitness.viewmodel.WFSensorViewModel

// Heart-rate guides card for Tickr and Trackr sensors, with a bottom sheet for the Tickr LED guide.
@Composable
private fun TickrAndTrackrHRGuidesContent(
    modifier: Modifier = Modifier,
    model: WFSensorViewModel,
    controller: NavHostController
) {
    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current
    // Held here, outside the animated card, so the card content and the sheet action share one
    // flag and the sheet does not depend on the card being visible.
    val isShowingTickrLedModal = remember { mutableStateOf(false) }

    // Shown for the Trackr HR and for every Tickr except the Tickr Fit.
    WFAnimatedVisibility(
        visible = model.sensor.productType == ProductType.WAHOO_TRACKR_HR || (model.sensor.productType.isTickr() && model.sensor.productType != ProductType.WAHOO_TICKR_FIT),
        modifier = modifier.fillMaxWidth()
    ) {

        WFCard(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = WahooTheme.dimens.verticalPaddingXLg)
        ) {

            TickrAndTrackrHRGuidesCardContent(
                model = model,
                controller = controller,
                context = context,
                isShowingTickrLedModal = isShowingTickrLedModal
            )

        }
    }

    // The sheet and its state are composed only while the flag is true, so each opening gets a
    // fresh sheet state; the dismiss request clears the flag and removes the sheet.
    if (isShowingTickrLedModal.value) {
        val sheetState = rememberWFModalBottomSheetDialogState()
        WFModalBottomSheetDialog(
            onDismissRequest = { isShowingTickrLedModal.value = false },
            sheetState = sheetState,
        ) {
            // Gets the same sheet state, scope and flag that this function controls.
            WFTickr2LedBottomSheetContent(
                sheetAction = TickrAndTrackrHRGuidesSheetAction(
                    sheetState, coroutineScope, isShowingTickrLedModal
                )
            )
        }
    }
}
