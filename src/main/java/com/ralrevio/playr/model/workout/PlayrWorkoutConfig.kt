/*
 * Carries workout launch settings: a required profile plus optional plan, workout and route
 * references, usable with both kotlinx.serialization and Java serialization.
 */
package com.ralrevio.playr.model.workout

import com.ralrevio.playr.model.workout.structuredWorkout.Plan
import kotlinx.serialization.Serializable

/**
 * The flag fields default to false, not null, so they are null only when a caller passes null
 * explicitly.
 */
@Serializable
data class PlayrWorkoutConfig(
    val selectedWorkoutProfile: PlayrWorkoutProfile,
    val initialPlanId: Int? = null,
    val initialWorkoutId: Int? = null,
    val autoStartWorkout: Boolean? = false,
    val shouldOpenSaveModalOnLaunch: Boolean? = false,

    val plan: Plan? = null,

    // for view a route by id
    val routeId: Int? = null,
    val routeToken: String? = null,
    val isRouteReversed: Boolean? = false
) : java.io.Serializable
