/*
 * Concrete KCloudSavedLocation in which every inherited property becomes a writable var with a
 * default, so callers can construct it without arguments and set its fields later.
 */
package com.ralrevio.kotlin_common.database.room.entity

import com.ralrevio.kotlin_common.database.entity.KCloudSavedLocation
import kotlinx.serialization.json.JsonObject

class KCloudSavedLocationRoom : KCloudSavedLocation() {

    override var id: Long = 0

    override var clId: Long = 0
    override var token: String? = null
    override var userClId: Long = 0
    override var updateTimeMs: Long = 0
    override var deleted: Boolean = false

    override var jsonStr: String = "{}"

    protected override var json: JsonObject? = null

}
