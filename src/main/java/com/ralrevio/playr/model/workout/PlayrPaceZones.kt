/*
 * Carries up to ten optional zone values with a required count, usable with kotlinx.serialization
 * and Java serialization.
 */
package com.ralrevio.playr.model.workout

import kotlinx.serialization.Serializable

/**
 * Only zone_count lacks a default, so decoding fails when it is absent.
 */
@Serializable
data class PlayrPaceZones (
    val name: String? = null,
    val primary: Boolean? = null,
    val zone_1: Double? = null,
    val zone_2: Double? = null,
    val zone_3: Double? = null,
    val zone_4: Double? = null,
    val zone_5: Double? = null,
    val zone_6: Double? = null,
    val zone_7: Double? = null,
    val zone_8: Double? = null,
    val zone_9: Double? = null,
    val zone_10: Double? = null,
    val zone_count: Int,
    val threshold_speed: Double? = null,
    val pace_zone_algorithm_id : Int? = null
) : java.io.Serializable
