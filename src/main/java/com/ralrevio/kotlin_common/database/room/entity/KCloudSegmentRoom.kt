/*
 * Concrete KCloudSegment that overrides every inherited property with a mutable, defaulted var, so
 * it can be instantiated empty and populated one field at a time.
 */
package com.ralrevio.kotlin_common.database.room.entity

import com.ralrevio.kotlin_common.database.entity.KCloudSegment
import kotlinx.serialization.json.JsonObject

class KCloudSegmentRoom : KCloudSegment() {

    override var id: Long = 0

    override var clId: Long = 0
    override var userClId: Long = 0
    override var token: String? = null
    override var updateTimeMs: Long = 0
    override var deleted: Boolean = false

    /**
     * The default is the text of an empty JSON object rather than null, so the field always holds
     * parseable JSON.
     */
    override var jsonStr: String = "{}"

    protected override var json: JsonObject? = null

}
