/*
 * Holds optional route, token, workout and reversal fields, serializable via kotlinx and Java
 * serialization.
 */
package com.ralrevio.mfe.lobby.model.event

import kotlinx.serialization.Serializable

@Serializable
data class LobbyStartRouteEvent(
    val routeId: Int? = null,
    val routeToken: String? = null,
    val workoutId:Int?=null,
    val isRouteReversed: Boolean? = false
)  : java.io.Serializable
