/*
 * Holds four integer unit preferences, serializable through both kotlinx serialization and Java
 * object serialization.
 */
package com.ralrevio.playr.model.user

import kotlinx.serialization.Serializable

@Serializable
data class PlayrDisplayPreferences(val distancePreference: Int,
	val elevationPreference: Int,
	val weightPreference: Int,
	val temperaturePreference: Int) : java.io.Serializable
