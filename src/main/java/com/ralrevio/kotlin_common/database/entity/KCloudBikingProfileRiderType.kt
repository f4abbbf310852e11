/*
 * Wraps one rider_type JSON object and reads its fields on demand, with 0L for ids and an empty
 * string for text when a key is absent.
 */
package com.ralrevio.kotlin_common.database.entity

import com.ralrevio.kotlin_common.cloud.json.KJsonObject
import com.ralrevio.kotlin_common.cloud.model.KCloudAvatar
import kotlinx.serialization.json.JsonObject

class KCloudBikingProfileRiderType(json: JsonObject) {
    val json = KJsonObject(json)

    val id get() = json.getLong("id", 0L)

    val externalId get() = json.getLong("external_id", 0L)

    val name get() = json.getStr("name", "")

    val description get() = json.getStr("description", "")

    /**
     * Gives null if any step yields null; otherwise the icon is parsed by KCloudAvatar.fromJson
     * and its url is returned.
     */
    val iconUrl: String? get() = json.getJson("icon")?.jsonObject?.let { KCloudAvatar.fromJson(it) }?.url
}
