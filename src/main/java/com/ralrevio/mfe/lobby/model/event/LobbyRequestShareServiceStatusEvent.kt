/*
 * Carries a type string and is serializable by kotlinx and by Java.
 */
package com.ralrevio.mfe.lobby.model.event

import kotlinx.serialization.Serializable

@Serializable
data class LobbyRequestShareServiceStatusEvent(val type: String) : java.io.Serializable
