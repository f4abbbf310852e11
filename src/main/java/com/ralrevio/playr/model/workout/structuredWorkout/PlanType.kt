/*
 * Holds one plan type record that kotlinx.serialization can encode and decode, and that Java
 * serialization can also carry.
 */
package com.ralrevio.playr.model.workout.structuredWorkout

import kotlinx.serialization.Serializable

/**
 * Input may omit user_id and video, which then default to null; every other field must be present.
 */
@Serializable
data class PlanType(
    val id: Int,
    val user_id: Int? = null,
    val name: String,
    val description: String,
    val video: PlanVideo? = null,
    val workout_type_family_id: Int,
    val workout_type_location_id: Int,
    val premium: Boolean,
): java.io.Serializable
