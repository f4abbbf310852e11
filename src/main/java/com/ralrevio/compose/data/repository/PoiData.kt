/*
 * Immutable place record with a token, a name, an optional address and a latitude/longitude pair
 * in degrees.
 */
package com.ralrevio.compose.data.repository

data class PoiData(
    val token: String,
    val name: String,
    val address: String? = null,
    val latDeg: Double,
    val lonDeg: Double,
)
