/*
 * Lobby event payload: an id plus optional string data, serializable both ways.
 */
package com.ralrevio.mfe.lobby.model.event

import kotlinx.serialization.Serializable

@Serializable
data class LobbyEventEvent(
    val eventId: String,
    val eventData: Map<String, String>? = null
) : java.io.Serializable
