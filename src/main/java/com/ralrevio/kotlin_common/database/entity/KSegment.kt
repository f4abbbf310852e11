/*
 * Read-only segment fields: provider id, name, start latitude and longitude, distance and two
 * durations.
 */
package com.ralrevio.kotlin_common.database.entity

interface KSegment {
    val providerId: String
    val name: String
    val startLatDeg: Double
    val startLonDeg: Double
    val distanceM: Float
    val komDurationSec: Int
    val prDurationSec: Int
}
