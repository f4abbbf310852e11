/*
 * Models a user's cloud display preferences as a serializable record and fetches them from the
 * server. Remote.fetch builds a GET request from the auth's user id, server type and access token,
 * then runs it. It checks for success, non-null content and a non-empty JSON object before
 * decoding the response body into this class. updateTimeMs converts updatedAt to milliseconds on
 * each read.
 */
package com.ralrevio.kotlin_common.cloud.model

import com.ralrevio.kotlin_common.cloud.json.KJsonObject
import com.ralrevio.kotlin_common.cloud.request.KCloudEndpoint
import com.ralrevio.kotlin_common.cloud.request.KCloudRequest
import com.ralrevio.kotlin_common.cloud.request.net.KNetRequestMethod
import com.ralrevio.kotlin_common.datatypes.KTimeInstant
import com.ralrevio.kotlin_common.utils.KLog

import io.ktor.client.call.body

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * SerialName maps the snake_case JSON keys; timeZone is the only field with a default, so a
 * payload without time_zone still decodes, with null.
 */
@Serializable
data class KCloudDisplayPreferences(
    @SerialName("id") val clId: Long,
    val elevation: Int?,
    @SerialName("speed_distance") val speedDistance: Int?,
    val temperature: Int?,
    val weight: Int?,
    @SerialName("tire_pressure") val tirePressure: Int?,
    @SerialName("time_zone") val timeZone: String? = null,
    @SerialName("created_at") val createdAt: String,
    @SerialName("updated_at") val updatedAt: String
) {
    val updateTimeMs: Long get() = KTimeInstant.cloudStrToMs(updatedAt)

    companion object {
        // The same tag labels the outgoing request and every log line written by fetch.
        private const val TAG = "KCloudDisplayPreferences"
    }

    object Remote {
        /** Fetches the user's display preferences; returns null on any failure or empty response. */
        internal suspend fun fetch(cloudAuth: KCloudAuth): KCloudDisplayPreferences? {
            val request =
                KCloudRequest(
                    KCloudEndpoint.getUsersDisplayPreferencesUrl(
                        cloudAuth.userClId,
                        cloudAuth.cloudServerType
                    ),
                    KNetRequestMethod.GET,
                    cloudAuth.accessToken,
                    TAG
                )
            val result = request.execute()

            if (!result.success) {
                KLog.e(TAG, "fetch FAILED", result)
                return null
            }
            val content = result.content
            if (content == null) {
                KLog.e(TAG, "fetch no content", result)
                return null
            }
            // The parsed element is used only as a gate: a JSON array or an empty object like {}
            // makes fetch return null, while the returned value is decoded separately from the
            // response body.
            val element = KJsonObject.parseJsonElement(content as String)
            if (element !is JsonObject) {
                KLog.e(TAG, "fetch no json", result)
                return null
            }
            if (element.isEmpty()) {
                KLog.e(TAG, "fetch no json", result)
                return null
            }

            return result.response?.body<KCloudDisplayPreferences?>()
        }
    }
}
