/*
 * Models a cloud avatar as a tree in which each node holds a url and optional size variants that
 * are themselves avatars. Encoding goes through the shared serializer, while decoding is a
 * hand-written recursive parse of the same keys.
 */
package com.ralrevio.kotlin_common.cloud.model

import com.ralrevio.kotlin_common.cloud.json.KDefaultJsonSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

@Serializable
data class KCloudAvatar(val url : String,
                        val original : KCloudAvatar? = null,
                        val thumb : KCloudAvatar? = null,
                        val square_200_200 : KCloudAvatar? = null,
                        val square_256_256 : KCloudAvatar? = null) {

    /**
     * Encodes the nested variants too, using the plugin-generated serializer.
     */
    fun toJson() : JsonElement = KDefaultJsonSerializer.jsonSerializer.encodeToJsonElement(this)

    companion object {

        fun fromJson(jsonObject: JsonObject) : KCloudAvatar {
            // Each variant key is parsed only when present, so {"url":"a"} yields all variants
            // null, and a missing "url" gives an empty url.
            return KCloudAvatar(
                url = jsonObject["url"]?.jsonPrimitive?.content ?: "",
                original = jsonObject["original"]?.jsonObject?.let { fromJson(it) },
                thumb = jsonObject["thumb"]?.jsonObject?.let { fromJson(it)},
                square_200_200 = jsonObject["square_200_200"]?.jsonObject?.let { fromJson(it) },
                square_256_256 = jsonObject["square_256_256"]?.jsonObject?.let { fromJson(it) },
            )
        }

    }
}
