/*
 * Carries three Double values for a route point, serializable both through kotlinx.serialization
 * and through java.io serialization.
 */
package com.ralrevio.playr.model.event

import kotlinx.serialization.Serializable

@Serializable
data class PlayrRouteRecord(
    val latDeg: Double,
    val lonDeg: Double,
    val distanceM: Double
) : java.io.Serializable
