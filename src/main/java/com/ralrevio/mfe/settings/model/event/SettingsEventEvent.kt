/*
 * Carries one event's id and optional string key-value data.
 */
package com.ralrevio.mfe.settings.model.event

import kotlinx.serialization.Serializable

/**
 * Missing eventData decodes to null via its default.
 */
@Serializable
data class SettingsEventEvent(
    val eventId: String,
    val eventData: Map<String, String>? = null,
) : java.io.Serializable
