/*
 * Concrete KCloudRoute that keeps each inherited property in a writable var with a default value,
 * so a new instance needs no constructor arguments.
 */
package com.ralrevio.kotlin_common.database.room.entity

import com.ralrevio.kotlin_common.database.entity.KCloudRoute
import kotlinx.serialization.json.JsonObject

class KCloudRouteRoom : KCloudRoute() {

    override var id: Long = 0

    override var clId: Long = 0
    override var userClId: Long = 0
    override var token: String? = null
    override var updateTimeMs: Long = 0
    override var deleted: Boolean = false

    override var jsonStr: String = "{}"

    protected override var json: JsonObject? = null

}
