/*
 * Draws a small battery icon inside an animated-visibility block, using two Compose states for the
 * battery level and the charging flag. Both states are read in the composable body, so a change to
 * either one recomposes the content.
 */
package com.ralrevio.fitness.ui.device_management

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.unit.dp

import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.fitness.ui.view.WFDeviceBatteryContent

internal class SourceInfoContentBatteryLambda(
    private val remoteSensorBatteryPercent: State<Int?>,
    private val isRemoteSensorBatteryCharging: State<Boolean?>,
) {
    @Composable
    operator fun AnimatedVisibilityScope.invoke() {
        val battery_percent = remoteSensorBatteryPercent.value
        val battery_is_charging = isRemoteSensorBatteryCharging.value
        // Only shown once both battery level and charging state are known
        if (battery_percent != null && battery_is_charging != null) {
            WFDeviceBatteryContent(
                batteryPercent = battery_percent,
                isBatteryCharging = battery_is_charging,
                displayPercentage = false,
                batterySize = 20.dp,
            )
        }
    }
}
