/*
 * Kinds of entity change: created, updated, or hard deleted.
 */
package com.ralrevio.kotlin_common.database.entity

enum class KEntityChangeType {
    CREATED,
    UPDATED,
    HARD_DELETED,
}
