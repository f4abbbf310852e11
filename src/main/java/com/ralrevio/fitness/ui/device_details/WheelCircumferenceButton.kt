/*
 * A composable flat, square-cornered button whose content is the wheel circumference detail row.
 * Its click navigates to the wheel circumference screen for the view model's sensor.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFButtonStyle
import com.ralrevio.fitness.viewmodel.WFSensorViewModel

@Composable
fun WheelCircumferenceButton(navController: NavHostController, viewModel: WFSensorViewModel, wheelCircumferenceM: Double) = WFButton(
    style = WFButtonStyle.FLAT,
    shape = RoundedCornerShape(0.dp),
    contentPadding = PaddingValues(),
    onClick = NavigateToWheelCircumference(navController, viewModel),
    content = { WheelCircumferenceDetailItem(wheelCircumferenceM) }
)
