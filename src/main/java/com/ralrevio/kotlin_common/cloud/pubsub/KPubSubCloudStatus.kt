/*
 * Parses a processing status string into a status value, or null when it is not recognised.
 */
package com.ralrevio.kotlin_common.cloud.pubsub

enum class KPubSubCloudStatus {
    PENDING,
    IN_PROGRESS,
    COMPLETE,
    ERROR,
    DUPLICATE,
    RETRYING,
    SUCCESS;

    companion object {
        fun fromString(input: String?) : KPubSubCloudStatus? {
            // Matching is exact and case-sensitive on lowercase words, so null, empty, capitalised
            // or unknown input returns null rather than a default status.
            return when (input) {
                "pending" -> PENDING
                "in_progress" -> IN_PROGRESS
                "complete" -> COMPLETE
                "error" -> ERROR
                "duplicate" -> DUPLICATE
                "retrying" -> RETRYING
                "success" -> SUCCESS
                else -> null
            }
        }
    }
}
