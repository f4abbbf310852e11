/*
 * Carries heart-rate zone settings as plain data that can be handled by both kotlinx.serialization
 * and Java serialization.
 */
package com.ralrevio.playr.model.workout

import kotlinx.serialization.Serializable

/**
 * Each property defaults to null, so decoding accepts input that lacks any key, and the snake_case
 * property names serve as the serialized keys unchanged.
 */
@Serializable
data class PlayrHeartRateZones(
    val name: String? = null,
    val primary: Boolean? = null,
    val zone_1: Int? = null,
    val zone_2: Int? = null,
    val zone_3: Int? = null,
    val zone_4: Int? = null,
    val zone_5: Int? = null,
    val zone_6: Int? = null,
    val zone_7: Int? = null,
    val zone_8: Int? = null,
    val zone_9: Int? = null,
    val zone_10: Int? = null,
    val zone_count: Int? = null,
    val age: Double? = null,
    val threshold_heart_rate: Int? = null,
    val algorithm_version: Int? = null,
    val resting: Int? = null,
    val maximum: Int? = null,
) : java.io.Serializable
