/*
 * Serializable holder for one URL string, decoded with kotlinx.serialization.
 */
package com.ralrevio.playr.audio

import kotlinx.serialization.Serializable

@Serializable
data class FileObject(var url: String) {}
