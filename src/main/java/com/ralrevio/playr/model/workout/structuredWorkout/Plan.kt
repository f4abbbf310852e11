/*
 * Pairs a PlanType with its structure held as a string, supporting both kotlinx and Java
 * serialization.
 */
package com.ralrevio.playr.model.workout.structuredWorkout

import kotlinx.serialization.Serializable

@Serializable
data class Plan(
    val planType: PlanType,
    /**
     * The serialized workout structure.
     */
    val planStructure: String,
) : java.io.Serializable
