/*
 * Pairs a battery level with an optional percent, defaulting to UNKNOWN and null.
 */
package com.ralrevio.compose.data.repository

import com.ralrevio.connector.capabilities.Battery

data class WFBatteryProcessorData(
    val batteryLevel: Battery.BatteryLevel = Battery.BatteryLevel.UNKNOWN,
    val batteryPercent: Int? = null
)
