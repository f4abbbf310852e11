/*
 * Holds three integer workout type codes, usable with both kotlinx.serialization and Java
 * serialization.
 */
package com.ralrevio.playr.model.workout

import kotlinx.serialization.Serializable

@Serializable
data class PlayrWorkoutTypeInfo(
    val workoutType: Int,
    val workoutTypeFamily: Int,
    val workoutTypeLocation: Int
) : java.io.Serializable
