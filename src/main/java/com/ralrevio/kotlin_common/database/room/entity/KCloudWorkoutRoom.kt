/*
 * Concrete KCloudWorkout that overrides each inherited property with a mutable var that has a
 * default, so a new instance needs no constructor arguments.
 */
package com.ralrevio.kotlin_common.database.room.entity

import com.ralrevio.kotlin_common.database.entity.KCloudWorkout
import kotlinx.serialization.json.JsonObject

class KCloudWorkoutRoom : KCloudWorkout() {

    override var id: Long = 0

    override var clId: Long = 0
    override var token: String? = null
    override var userClId: Long = 0
    override var updateTimeMs: Long = 0
    override var deleted: Boolean = false

    /**
     * Starts as an empty JSON object in text form, so it already holds valid JSON before any
     * workout content is written.
     */
    override var jsonStr: String = "{}"

    protected override var json: JsonObject? = null

}
