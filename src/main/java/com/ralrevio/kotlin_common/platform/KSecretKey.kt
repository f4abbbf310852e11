/*
 * Serializable pair of key bytes and a file name, with equality and hashing overridden because a
 * ByteArray compares by reference.
 */
package com.ralrevio.kotlin_common.platform

import kotlinx.serialization.Serializable

@Serializable
data class KSecretKey(
    val key: ByteArray,
    val filename: String,
) {
    // The key bytes are compared by content
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        other as KSecretKey
        if (!key.contentEquals(other.key)) return false
        if (filename != other.filename) return false
        return true
    }

    /**
     * The content hash of the bytes is mixed with the name hash, so keys that are equal by content
     * also hash alike.
     */
    override fun hashCode(): Int = key.contentHashCode() * 31 + filename.hashCode()
}
