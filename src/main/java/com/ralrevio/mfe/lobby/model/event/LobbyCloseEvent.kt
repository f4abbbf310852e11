/*
 * Event payload carrying a view id, serializable through both kotlinx.serialization and Java
 * serialization.
 */
package com.ralrevio.mfe.lobby.model.event

import kotlinx.serialization.Serializable

@Serializable
data class LobbyCloseEvent(
    val viewId: String,
) : java.io.Serializable
