/*
 * Holds latitude and longitude in degrees, plus an elevation in metres that may be null.
 */
package com.ralrevio.kotlin_common.datatypes

data class KLocation(val latDeg: Double, val lonDeg: Double, val elevM: Float?)
