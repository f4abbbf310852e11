/*
 * Concrete KCloudSummary that overrides every inherited property with a writable var and a
 * default, so an instance can start empty and be filled afterwards.
 */
package com.ralrevio.kotlin_common.database.room.entity

import com.ralrevio.kotlin_common.database.entity.KCloudSummary
import kotlinx.serialization.json.JsonObject

class KCloudSummaryRoom : KCloudSummary() {

    override var id: Long = 0

    override var clId: Long = 0
    override var token: String? = null
    override var userClId: Long = 0
    override var updateTimeMs: Long = 0
    override var deleted: Boolean = false

    override var jsonStr: String = "{}"

    protected override var json: JsonObject? = null

}
