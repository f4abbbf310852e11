/*
 * Event payload with a type string, serializable through both kotlinx.serialization and Java
 * serialization.
 */
package com.ralrevio.mfe.lobby.model.event

import kotlinx.serialization.Serializable

@Serializable
data class LobbyAuthorizeShareServiceEvent(
    val type: String
) : java.io.Serializable
