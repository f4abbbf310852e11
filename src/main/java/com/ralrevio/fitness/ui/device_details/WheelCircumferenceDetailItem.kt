/*
 * A composable detail row with a chevron that shows the wheel circumference title next to the
 * value and the localized metres unit.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.ralrevio.compose.ui.WFIconTitleDetailItem
import com.ralrevio.fitness.R

@Composable
fun WheelCircumferenceDetailItem(wheelCircumferenceM: Double) =
    WFIconTitleDetailItem(
        title = stringResource(R.string.Wheel_circumference),
        detail = "$wheelCircumferenceM${stringResource(R.string.unit_distance_meters)}",
        showChevron = true,
    )
