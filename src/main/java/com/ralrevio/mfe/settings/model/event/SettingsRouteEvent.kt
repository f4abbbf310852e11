/*
 * Event value with required routeType; routeId and backState default to null when absent.
 */
package com.ralrevio.mfe.settings.model.event

import kotlinx.serialization.Serializable

@Serializable
data class SettingsRouteEvent(val routeType: String, val routeId: String? = null, val backState: String? = null) : java.io.Serializable {
}
