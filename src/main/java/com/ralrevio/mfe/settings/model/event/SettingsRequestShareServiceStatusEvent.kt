/*
 * Single-string event value, serializable by both kotlinx.serialization and Java serialization.
 */
package com.ralrevio.mfe.settings.model.event

import kotlinx.serialization.Serializable

@Serializable
data class SettingsRequestShareServiceStatusEvent(val type: String) : java.io.Serializable
