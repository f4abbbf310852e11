/*
 * Event payload of text and an integer type, kotlinx- and Java-serializable.
 */
package com.ralrevio.playr.model.event

import kotlinx.serialization.Serializable

@Serializable
data class PlayrTTSEvent(val text: String, val type: Int)  : java.io.Serializable
