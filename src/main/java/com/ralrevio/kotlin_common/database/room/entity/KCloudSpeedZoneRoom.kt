/*
 * Concrete KCloudSpeedZone whose inherited properties are each overridden by a writable var with a
 * default, so no constructor arguments are needed.
 */
package com.ralrevio.kotlin_common.database.room.entity

import com.ralrevio.kotlin_common.database.entity.KCloudSpeedZone
import kotlinx.serialization.json.JsonObject

class KCloudSpeedZoneRoom : KCloudSpeedZone() {

    override var id: Long = 0

    override var clId: Long = 0
    override var token: String? = null
    override var userClId: Long = 0
    override var updateTimeMs: Long = 0
    override var deleted: Boolean = false

    override var jsonStr: String = "{}"

    /**
     * This property is protected, so it is visible only within this class hierarchy, and it stays
     * null until something there assigns it.
     */
    protected override var json: JsonObject? = null

}
