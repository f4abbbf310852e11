/*
 * Holds a route type with optional id and back state; both kotlinx and Java can serialize it.
 */
package com.ralrevio.mfe.lobby.model.event

import kotlinx.serialization.Serializable

@Serializable
data class LobbyRouteEvent(val routeType: String, val routeId: String? = null, val backState: String? = null): java.io.Serializable
