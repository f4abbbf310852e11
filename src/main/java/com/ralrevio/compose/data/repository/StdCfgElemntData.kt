/*
 * Settings record in which every property has a default, so a no-argument instance is valid.
 */
package com.ralrevio.compose.data.repository

data class StdCfgElemntData(
    val isDarkMode: Boolean
    = false,
    val backlightMode: Int = 2,
    val boltBatteryPerc: Int = 0xFF,
    val boltBatteryStatus: Int = 0,
    var appProfile: Int = 0,
    var serialNumber: String = "",
    var boltappVersion: String = "",
    var autoPauseEnabled: Boolean = true,
    var rotateMapsEnabled: Boolean = true,
    var rideFeedbackEnabled: Boolean = true
)
