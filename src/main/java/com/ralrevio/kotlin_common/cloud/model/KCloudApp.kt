/*
 * Maps the server's JSON record of a registered app onto a serializable data class, and exposes
 * its log level and update time in local forms. The create function registers a new app with the
 * server. It builds a POST to the apps endpoint, authorized by the given access token, with the
 * device and version fields wrapped in an "app" object. It then decodes the response body back
 * into a KCloudApp. The current property reads the instance held by the sync manager, so it is
 * null when the manager is absent or holds no app.
 */
package com.ralrevio.kotlin_common.cloud.model

import com.ralrevio.kotlin_common.cloud.json.KJsonObject
import com.ralrevio.kotlin_common.cloud.manager.KCloudAppSyncManager
import com.ralrevio.kotlin_common.cloud.request.KCloudEndpoint
import com.ralrevio.kotlin_common.cloud.request.KCloudRequest
import com.ralrevio.kotlin_common.cloud.request.net.KNetRequestMethod
import com.ralrevio.kotlin_common.crux.gen.KCruxWahooAppType
import com.ralrevio.kotlin_common.datatypes.KTimeInstant
import com.ralrevio.kotlin_common.utils.KLog

import io.ktor.client.call.body

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * The Cloud API representation of a Cloud App.
 */
@Serializable
data class KCloudApp(
    @SerialName("id") val clId: Long,
    @SerialName("user_id") val userClId: Long,
    @Suppress("unused") val profile: Int,
    @SerialName("log_level") val logLevel: Int,
    @SerialName("device_manufacturer") val deviceManufacturer: String,
    @SerialName("device_model") val deviceModel: String,
    @SerialName("app_token") val appToken: String,
    @SerialName("fitness_app_id") val fitnessAppId: Long,
    val version: String,
    @SerialName("release_channel") val releaseChannel: String,
    @SerialName("created_at") val createdAt: String,
    @SerialName("updated_at") val updatedAt: String
) {

    /**
     * Converts the server's integer level through fromCloudLogLevel on every access; nothing is
     * cached.
     */
    internal val kLogLevel: KLog.KLogLevel
        get() = KLog.KLogLevel.fromCloudLogLevel(logLevel)

    /**
     * Parses updatedAt into milliseconds on every read, so a malformed timestamp surfaces only
     * when this is read.
     */
    val updateTimeMs: Long
        get() = KTimeInstant.cloudStrToMs(updatedAt)

    companion object {

        private const val TAG = "KCloudApp"

        val current: KCloudApp?
            get() = KCloudAppSyncManager.opt()?.cloudApp

        // Returns null if the request fails, returns no content, or returns content that is not a
        // non-empty JSON object, or if no raw response is attached.
        suspend fun create(
            deviceManufacturer: String,
            deviceModel: String,
            appToken: String,
            fitnessAppId: KCruxWahooAppType,
            version: String,
            cloudAuth: KCloudAuth,
            logTag: String
        ): KCloudApp? {
            val creationRequest = KCloudRequest(
                KCloudEndpoint.getAppsUrl(cloudAuth.cloudServerType),
                KNetRequestMethod.POST,
                cloudAuth.accessToken,
                logTag
            )

            val appJson = KJsonObject()
            appJson.setStr("device_manufacturer", deviceManufacturer)
            appJson.setStr("device_model", deviceModel)
            appJson.setStr("app_token", appToken)
            // The enum's numeric code is sent, not its name.
            appJson.setInt("fitness_app_id", fitnessAppId.code)
            appJson.setStr("version", version)
            creationRequest.setJson("app", appJson)

            val result = creationRequest.execute()
            if (!result.success) {
                KLog.e(TAG, "create FAILED", result)
                return null
            } else if (result.content == null) {
                KLog.e(TAG, "create no content", result)
                return null
            } else {
                // This parse only checks that a non-empty object came back; the returned app is
                // decoded separately from the response body.
                val jsonElement = KJsonObject.parseJsonElement(result.content as String)
                if (jsonElement is JsonObject && !jsonElement.isEmpty()) {
                    // Decode the created app from the raw HTTP response body
                    val response = result.response ?: return null
                    return response.call.body<KCloudApp?>()
                } else {
                    KLog.e(TAG, "fetch no json", result)
                    return null
                }
            }
        }
    }

}
