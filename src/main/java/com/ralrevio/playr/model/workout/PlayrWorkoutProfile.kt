/*
 * Holds a workout profile's settings as an immutable value that both kotlinx.serialization and
 * java.io.Serializable can handle.
 */
package com.ralrevio.playr.model.workout

import kotlinx.serialization.Serializable

/**
 * Only displayName, workoutTypeInfo and autoLapConfig lack defaults, so every caller must pass
 * them; autoPauseEnabled and isCustom default to false but still accept null.
 */
@Serializable
data class PlayrWorkoutProfile(
    val id: Int? = null,
    val displayName: String,
    val workoutTypeInfo: PlayrWorkoutTypeInfo,
    val countdownTime: Int? = null,
    val autoPauseEnabled: Boolean? = false,
    val autoLapConfig: PlayrAutoLapConfig,
    val isGpsEnabled: Boolean = false,
    val heartRateZones: PlayrHeartRateZones? = null,
    val paceZones: PlayrPaceZones? = null,
    val isCustom: Boolean? = false
) : java.io.Serializable
