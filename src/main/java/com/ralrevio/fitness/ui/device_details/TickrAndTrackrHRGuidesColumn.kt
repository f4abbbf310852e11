/*
 * A composable column of flat, square-cornered guide buttons for heart rate sensors, chosen by the
 * product type of the view model's sensor. Every sensor gets the LED guide row, and the shared
 * LED-modal flag is passed into that row's action. A TICKR X also gets a guide row above the LED
 * row and an article row below it, each separated by a divider. Each click action is a fresh
 * object built from the passed view model, navigation controller and context.
 */
package com.ralrevio.fitness.ui.device_details

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFButtonStyle
import com.ralrevio.compose.ui.WFDivider
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.fitness.viewmodel.WFSensorViewModel

@Composable
fun TickrAndTrackrHRGuidesColumn(viewModel: WFSensorViewModel, navController: NavHostController, context: Context, isShowingTickrLedModal: MutableState<Boolean>) {
    Column (
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // TICKR X gets its own guide row plus an extra settings row below the LED guide
        if (viewModel.sensor.productType == ProductType.WAHOO_TICKR_X) {
            // A new navigation action is built on every composition and becomes the click action.
            WFButton(style = WFButtonStyle.FLAT, shape = RoundedCornerShape(0.dp), contentPadding = PaddingValues(), onClick = TickrHrGuideNavigation(viewModel, navController, context), content = ComposableSingletonsWFDeviceDetailsConfigureViewKt.lambda_3)
            WFDivider()
        }
        // This row is shown for every product type, and it is the only row whose action receives
        // the MutableState that the sheet hide and dismiss actions reset.
        WFButton(style = WFButtonStyle.FLAT, shape = RoundedCornerShape(0.dp), contentPadding = PaddingValues(), onClick = TrackrHrLedGuide(viewModel, context, isShowingTickrLedModal), content = ComposableSingletonsWFDeviceDetailsConfigureViewKt.lambda_4)

        if (viewModel.sensor.productType == ProductType.WAHOO_TICKR_X) {
            // The divider goes before the article button because the LED row has no divider after
            // it.
            WFDivider()
            WFButton(style = WFButtonStyle.FLAT, shape = RoundedCornerShape(0.dp), contentPadding = PaddingValues(), onClick = HrGuideArticle(context), content = ComposableSingletonsWFDeviceDetailsConfigureViewKt.lambda_5)
        }
    }
}
