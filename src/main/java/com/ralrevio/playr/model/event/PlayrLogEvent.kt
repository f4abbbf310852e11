/*
 * Holds one named event as a value, serializable both through kotlinx.serialization and through
 * Java's java.io serialization.
 */
package com.ralrevio.playr.model.event

import kotlinx.serialization.Serializable

@Serializable
data class PlayrLogEvent(val name: String) : java.io.Serializable
