/*
 * Concrete KCloudSpindownResult that overrides id, clId, token, userClId, updateTimeMs, jsonStr
 * and json, each as a writable var with a default value.
 */
package com.ralrevio.kotlin_common.database.room.entity

import com.ralrevio.kotlin_common.database.entity.KCloudSpindownResult
import kotlinx.serialization.json.JsonObject

class KCloudSpindownResultRoom : KCloudSpindownResult() {

    override var id: Long = 0

    override var clId: Long = 0
    override var token: String? = null
    override var userClId: Long = 0
    override var updateTimeMs: Long = 0

    override var jsonStr: String = "{}"

    protected override var json: JsonObject? = null

}
