/*
 * Holds one plan video read from a cloud JSON object, with five required fields that `fromJson`
 * validates.
 */
package com.ralrevio.kotlin_common.database.entity

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

data class KCloudPlanVideo constructor(
    val clId: Long,
    val title: String,
    val duration: Double,
    val createdAt: String,
    val updatedAt: String,
) {
    companion object {
        internal fun fromJson(json: JsonObject): KCloudPlanVideo? {
            val clId = json["id"]?.jsonPrimitive?.longOrNull
            val title = json["title"]?.jsonPrimitive?.contentOrNull
            val duration = json["duration"]?.jsonPrimitive?.doubleOrNull
            val createdAt = json["createdAt"]?.jsonPrimitive?.contentOrNull
            val updatedAt = json["updatedAt"]?.jsonPrimitive?.contentOrNull

            // If any field is missing or cannot convert, the result is null rather than a partly
            // filled object. For example, `{"id":5,"title":"A","duration":30.5,"createdAt":"x"}`
            // lacks updatedAt and yields null.
            return if (clId != null && title != null && duration != null && createdAt != null && updatedAt != null) {
                KCloudPlanVideo(clId, title, duration, createdAt, updatedAt)
            } else {
                null
            }
        }
    }
}
