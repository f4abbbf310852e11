package com.ralrevio.playr.model.event

import kotlinx.serialization.Serializable

/**
 * Data model containing metadata
 * for an error event
 * @property errorMessage [String]
 * @property stack [String]
 */
@Serializable
data class PlayrErrorEvent(val errorMessage: String, val stack: String): java.io.Serializable
