/*
 * Holds a plan id with an optional workout id; both kotlinx and Java can serialize it.
 */
package com.ralrevio.mfe.lobby.model.event

import kotlinx.serialization.Serializable

@Serializable
data class LobbyStartPlanEvent(
    val planId: Int,
    val workoutId: Int? = null,
): java.io.Serializable
