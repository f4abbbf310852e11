/*
 * Wraps a list of PlayrConnectedApp under a single payload field for kotlinx serialization.
 */
package com.ralrevio.playr.model.user

import kotlinx.serialization.Serializable

@Serializable
data class PlayrConnectedAppsPayload(val payload: List<PlayrConnectedApp>)
