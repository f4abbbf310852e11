/*
 * Concrete KCloudWorkoutProfile that gives every inherited property a writable backing var and a
 * default, so callers can build it empty and set fields later.
 */
package com.ralrevio.kotlin_common.database.room.entity

import com.ralrevio.kotlin_common.database.entity.KCloudWorkoutProfile
import kotlinx.serialization.json.JsonObject

class KCloudWorkoutProfileRoom : KCloudWorkoutProfile() {

    override var id: Long = 0

    override var clId: Long = 0
    override var token: String? = null
    override var userClId: Long = 0
    override var updateTimeMs: Long = 0
    override var deleted: Boolean = false

    override var jsonStr: String = "{}"

    protected override var json: JsonObject? = null

}
