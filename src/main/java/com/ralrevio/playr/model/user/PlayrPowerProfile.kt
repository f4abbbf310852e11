/*
 * Holds four integer power values, serializable through both kotlinx.serialization and Java
 * serialization.
 */
package com.ralrevio.playr.model.user

import kotlinx.serialization.Serializable

@Serializable
data class PlayrPowerProfile(
    val nm: Int,
    val ac: Int,
    val map: Int,
    val ftp: Int,
) : java.io.Serializable
