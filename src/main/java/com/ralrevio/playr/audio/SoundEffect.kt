/*
 * Holds one sound effect's identity, play trigger, audio file and timestamps as a serializable
 * record.
 */
package com.ralrevio.playr.audio

import kotlinx.serialization.Serializable

/**
 * Serial names default to property names, so snake_case fields must match the encoded keys.
 */
@Serializable
data class SoundEffect(
    var id:Int,
    var name:String,
    var key:String,
    var when_to_play:String,
    var file: FileObject,
    var created_at:String,
    var updated_at:String
)
