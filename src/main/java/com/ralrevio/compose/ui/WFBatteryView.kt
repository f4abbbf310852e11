/*
 * Draws a battery icon whose drawable is chosen from charge-level bands and whose tint reflects
 * charging or a critical level. The level is first raised to minThreshold when it is positive but
 * below it. The icon choice and the tint both use that adjusted level.
 */
package com.ralrevio.compose.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.ralrevio.compose.R
import com.ralrevio.compose.theme.WahooTheme

@Composable
fun WFBatteryView(
    modifier: Modifier = Modifier,
    batteryPercent: Int,
    isBatteryCharging: Boolean = false,
    size: Dp = WahooTheme.dimens.iconSize,
    criticalColor: Color = WahooTheme.colors.errorMain,
    normalColor: Color = WahooTheme.colors.textSecondary,
    chargingColor: Color = WahooTheme.colors.successMain,
    minThreshold: Int = 0
) {
    /**
     * If a [minThreshold] is provided, show that value when batteryPercent is between 0 and [minThreshold] (eg, to prevent from showing low batteries at 1/2/3/4% when they are not pulling from the charge pool yet).
     **/
    val batteryPercent = if (minThreshold > 0 && batteryPercent > 0 && batteryPercent < minThreshold) {
        // For example, with minThreshold 20, a level of 5 becomes 20, while 0 or a negative level
        // stays as it is.
        minThreshold
    } else {
        batteryPercent
    }

    // Charging wins over any level. Otherwise, with minThreshold 20, a level of 30 gets the 25
    // icon, while an adjusted 20 is not above the threshold and gets the low icon.
    val icon = when {
        isBatteryCharging -> R.drawable.ic_battery_charging
        batteryPercent <= 0 -> R.drawable.ic_battery_percent_empty
        batteryPercent > 90 -> R.drawable.ic_battery_percent_100
        batteryPercent > 60 -> R.drawable.ic_battery_percent_75
        batteryPercent > 40 -> R.drawable.ic_battery_percent_50
        batteryPercent > minThreshold -> R.drawable.ic_battery_percent_25
        else -> R.drawable.ic_battery_percent_low
    }

    // Because levels raised at the first step equal minThreshold, they take the critical colour,
    // but a level of 0 keeps the normal colour.
    val iconTint = when {
        isBatteryCharging -> chargingColor
        batteryPercent > 0 && batteryPercent <= minThreshold -> criticalColor
        else -> normalColor
    }

    // The tint recolours the whole drawable with one colour, and the size is appended after the
    // caller's modifier.
    Image(
        painterResource(icon),
        contentDescription = "",
        modifier = modifier.size(size),
        colorFilter = ColorFilter.tint(iconTint)
    )
}

@WFPreview
@Composable
private fun WFBatteryViewPreview() {
    // Level 5 is raised to 20, so this shows the low icon in red.
    WFBatteryView(
        batteryPercent = 5,
        isBatteryCharging = false,
        size = 24.dp,
        criticalColor = Color.Red,
        normalColor = Color.Black,
        chargingColor = Color.Green,
        minThreshold = 20
    )
}
