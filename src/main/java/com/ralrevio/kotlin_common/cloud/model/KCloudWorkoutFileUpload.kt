/*
 * Models a workout file upload record exchanged with the cloud server as JSON, and its companion
 * either fetches one by token or creates one by posting a FIT file as base 64. Both calls build a
 * KCloudRequest for the same upload endpoint with the caller's access token and execute it. They
 * return null when the request fails, has no content, or the body is not a non-empty JSON object.
 * Only after those checks is the response body deserialized into this class.
 */
package com.ralrevio.kotlin_common.cloud.model

import com.ralrevio.kotlin_common.cloud.json.KJsonObject
import com.ralrevio.kotlin_common.cloud.request.KCloudEndpoint
import com.ralrevio.kotlin_common.cloud.request.KCloudRequest
import com.ralrevio.kotlin_common.cloud.request.net.KNetRequestMethod
import com.ralrevio.kotlin_common.crux.gen.KCruxWahooAppType
import com.ralrevio.kotlin_common.utils.KLog
import io.ktor.client.call.body
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Each SerialName maps a property to the server's snake_case key; properties without one use their
 * own name as the key.
 */
@Serializable
data class KCloudWorkoutFileUpload(
    @SerialName("id")
    val clId: Long,
    @SerialName("user_id")
    val userClId: Long,
    @SerialName("file")
    var file: String?, // base 64
    val filename: String?,
    @SerialName("fitness_app_id")
    private val fitnessAppId: Long,
    val token: String? = null,
    val status: String? = null,
    @SerialName("time_zone")
    val timeZone: String? = null,
    @SerialName("workout_name")
    val workoutName: String? = null,
    @SerialName("workout_token")
    val workoutToken: String? = null,
    @SerialName("workout_notes")
    val workoutNotes: String? = null,
    @SerialName("connected_app_ids")
    val connectedAppIds: List<Int> = emptyList(),
    @SerialName("prevent_auto_sharing")
    val preventAutoSharing: Boolean? = false,
    @SerialName("workout_id")
    val workoutId: Long? = null,
    @SerialName("workout_summary_id")
    val workoutSummaryId: Long? = null,
    @SerialName("participant_id")
    val participantId: Long? = null,
    @SerialName("workout_file_id")
    val workoutFileId: Long? = null,
    val error: String? = null,
    @SerialName("created_at")
    val createdAt: String? = null,
    @SerialName("updated_at")
    val updatedAt: String? = null,
) {

    companion object {

        /**
         * Data URI prefix that upload adds to the file when it is missing, so an already prefixed
         * string is not prefixed twice.
         */
        private const val BASE_64_PREFIX = "data:application/vnd.fit;base64,"

        private const val TAG = "KCloudWorkoutFileUpload"

        /**
         * Passes the token to the endpoint builder, while upload passes null, so one URL builder
         * serves both lookup and creation.
         */
        internal suspend fun fetch(cloudAuth: KCloudAuth, token: String?): KCloudWorkoutFileUpload? {
            val url = KCloudEndpoint.getWorkoutFileUploadUrl(cloudAuth.cloudServerType, token)
            val request = KCloudRequest(url, KNetRequestMethod.GET, cloudAuth.accessToken, TAG)

            val result = request.execute()

            if (!result.success) {
                KLog.e(TAG, "fetch FAILED", result)
                return null
            }

            if (result.content == null) {
                KLog.e(TAG, "fetch no content", result)
                return null
            } else {
                // Parsed only to check the shape of the body; an array, a primitive or an empty
                // object all lead to null.
                val json = KJsonObject.parseJsonElement(result.content)
                if (json !is JsonObject) {
                    KLog.e(TAG, "fetch no json", result)
                    return null
                }
                if (json.isEmpty()) {
                    KLog.e(TAG, "fetch no json", result)
                    return null
                }
                // The typed result is read from the HTTP response rather than from the parsed
                // text, and is null when the result carries no response.
                return result.response?.body<KCloudWorkoutFileUpload?>()
            }
        }

        /**
         * Returns the record the server sends back, or null on any failure, after logging the
         * cause.
         */
        internal suspend fun upload(
            file: String,
            filename: String?,
            fitnessAppId: KCruxWahooAppType,
            timeZone: String? = null,
            workoutName: String? = null,
            workoutNotes: String? = null,
            connectedAppIds: List<Int> = emptyList(),
            preventAutoSharing: Boolean = false,
            cloudAuth: KCloudAuth,
            logTag: String,
        ): KCloudWorkoutFileUpload? {
            val method: KNetRequestMethod = KNetRequestMethod.POST
            val url = KCloudEndpoint.getWorkoutFileUploadUrl(cloudAuth.cloudServerType, null)
            val request = KCloudRequest(url, method, cloudAuth.accessToken, logTag)

            // The file is sent as a base 64 data URI
            val base_64 = if (!file.startsWith(BASE_64_PREFIX)) {
                "$BASE_64_PREFIX$file"
            } else {
                // Example: "abc" is sent as "data:application/vnd.fit;base64,abc", while a string
                // that already starts with the prefix is sent unchanged.
                file
            }

            val json = KJsonObject().apply {
                setStr("file", base_64)
                setStr("filename", filename)
                // The server expects the app type's code as an integer.
                setInt("fitness_app_id", fitnessAppId.code.toInt())
                setStr("time_zone", timeZone)
                setStr("workout_name", workoutName)
                setStr("workout_notes", workoutNotes)
                setIntList("connected_app_ids", connectedAppIds)
                setBoolean("prevent_auto_sharing", preventAutoSharing)
            }

            // The fields are nested under the workout_file_upload key of the request body.
            request.setJson("workout_file_upload", json)

            val result = request.execute()

            if (!result.success) {
                // Failures are logged under TAG, whereas the request itself was built with the
                // caller's logTag.
                KLog.e(TAG, "upload FAILED", result)
                return null
            }

            if (result.content == null) {
                KLog.e(TAG, "upload no content", result)
                return null
            } else {
                val json = KJsonObject.parseJsonElement(result.content)
                if (json !is JsonObject) {
                    KLog.e(TAG, "upload no json", result)
                    return null
                }
                if (json.isEmpty()) {
                    KLog.e(TAG, "upload no json", result)
                    return null
                }
                return result.response?.body<KCloudWorkoutFileUpload?>()
            }
        }
    }
}
