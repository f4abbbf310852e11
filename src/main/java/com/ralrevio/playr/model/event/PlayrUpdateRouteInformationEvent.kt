/*
 * Bundles optional route details (elevation, simulated grade, records, distance offset) into one
 * serializable update event.
 */
package com.ralrevio.playr.model.event

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so kotlinx decoding treats any absent field as null.
 */
@Serializable
data class PlayrUpdateRouteInformationEvent(
    val startingElevation: Float? = null,
    val latestSimGrade: Double? = null,
    val routeRecords: List<PlayrRouteRecord>? = null,
    val routeDistanceOffset: Double? = null,
) : java.io.Serializable
