/*
 * Composable body for the info section, run inside an AnimatedVisibilityScope. It draws a top
 * divider above a flat, edge-to-edge button, and clicking the button runs
 * InfoContentNavigateAction to open this sensor's guides.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFButtonStyle
import com.ralrevio.compose.ui.WFDivider
import com.ralrevio.fitness.viewmodel.WFSensorViewModel

internal class InfoContentVisibleContent(
    private val viewModel: WFSensorViewModel,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            WFDivider()
            // Zero corner radius and zero content padding let the button's content fill the full
            // row width directly under the divider.
            WFButton(
                style = WFButtonStyle.FLAT,
                shape = RoundedCornerShape(0.dp),
                contentPadding = PaddingValues(horizontal = 0.dp, vertical = 0.dp),
                onClick = InfoContentNavigateAction(viewModel, navController),
                content = ComposableSingletonsWFDeviceDetailsConfigureViewKt.lambda_1,
            )
        }
    }
}
