/*
 * Carries one changed cloud entity's identity (type, table type, database and cloud ids, token),
 * the kind of change and an optional intent tag; only the two tags show up when it is logged.
 */
package com.ralrevio.kotlin_common.database.entity

import com.ralrevio.kotlin_common.crux.gen.KCruxBoltTableType

/**
 * Represents a cloud entity change event
 */
data class KCloudEntityChangeEvent(
    val tag: String,
    val entityType: KEntityType,
    val cruxBoltTableType: KCruxBoltTableType?,
    val id: Long,
    val clId: Long,
    val token: String?,
    val changeType: KEntityChangeType,
    val intentTag: String?,
) {
    /**
     * The template prints a null intentTag as the text null, so a tag of sync with no intent logs
     * as "sync [null]".
     */
    override fun toString() = "$tag [$intentTag]"
}
