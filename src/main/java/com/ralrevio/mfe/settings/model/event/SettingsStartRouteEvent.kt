/*
 * Carries an optional route, token and workout to start, with a reversal flag.
 */
package com.ralrevio.mfe.settings.model.event

import kotlinx.serialization.Serializable

/**
 * Serializable both via kotlinx and java.io; every field has a default, so all may be omitted.
 */
@Serializable
data class SettingsStartRouteEvent(
    val routeId: Int? = null,
    val routeToken: String? = null,
    val workoutId: Int? = null,
    val isRouteReversed: Boolean? = false,
) : java.io.Serializable
