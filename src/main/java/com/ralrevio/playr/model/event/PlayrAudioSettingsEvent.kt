/*
 * Event holding whether audio is enabled, serializable by kotlinx and Java.
 */
package com.ralrevio.playr.model.event

import kotlinx.serialization.Serializable

@Serializable
data class PlayrAudioSettingsEvent(
    val audioEnabled: Boolean
) : java.io.Serializable
