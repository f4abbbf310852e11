/*
 * Serializable record of a plan video: numeric id, optional title and duration, and timestamp
 * strings.
 */
package com.ralrevio.playr.model.workout.structuredWorkout

import kotlinx.serialization.Serializable

@Serializable
data class PlanVideo(
    val id : Int,
    val title : String? = null,
    val duration : String? = null,
    val updated_at : String,
    val created_at: String
) : java.io.Serializable
