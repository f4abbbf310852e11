/*
 * Parses a lowercase action word into a create, update or destroy action.
 */
package com.ralrevio.kotlin_common.cloud.pubsub

enum class KPubSubCloudAction {
    CREATE,
    UPDATE,
    DESTROY;

    companion object {
        fun fromString(input: String) :KPubSubCloudAction {
            // Matching is exact and case-sensitive, and any other input, including "update",
            // "Create" or an empty string, becomes UPDATE.
            return when (input) {
                "create" -> CREATE
                "destroy" -> DESTROY
                else -> UPDATE
            }
        }
    }
}
