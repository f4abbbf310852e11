/*
 * Auto-lap settings as integer codes plus an interval, serializable through both
 * kotlinx.serialization and Java serialization.
 */
package com.ralrevio.playr.model.workout

import kotlinx.serialization.Serializable

@Serializable
data class PlayrAutoLapConfig(
    val autoLapMode: Int,
    val autoLapUnit: Int,
    val autoLapUnitType: Int,
    val interval: Double,
): java.io.Serializable
